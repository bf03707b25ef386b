/*
 * Wraps one JSON POST as a ServerRequest and routes its outcome to a ServerResponseListener.
 * executeToServer builds the request with a retry policy and returns it without sending it.
 * stopVolley and isVolleyCanceled then act on the last request built.
 */
package com.fensalin.Batwa.VolleyRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class VolleyRequest {

    private ServerResponseListener serverResponseListener;
    private String Url, Json;
    /**
     * -1 marks an untagged request. The three-argument constructor sets it, and passing -1 to the
     * four-argument constructor has the same effect.
     */
    private int requestId;
    private int method = Request.Method.POST;
    ServerRequest serverRequest;

    public VolleyRequest(String Url, String Json, int requestId, ServerResponseListener serverResponseListener) {
        this.Url = Url;
        this.Json = Json;
        this.serverResponseListener = serverResponseListener;
        this.requestId = requestId;
        this.method = Request.Method.POST;
    }


    public VolleyRequest(String Url, String Json, ServerResponseListener serverResponseListener) {
        this.Url = Url;
        this.Json = Json;
        this.serverResponseListener = serverResponseListener;
        this.requestId = -1;
        this.method = Request.Method.POST;
    }


    /**
     * Each call replaces the stored request, so an earlier one can no longer be stopped here.
     */
    public ServerRequest executeToServer() {
        return setPOSTVolley();
    }

    private ServerRequest setPOSTVolley() {

        serverRequest = new ServerRequest(method, Url, Json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (serverResponseListener != null) {
                    // For example, id 7 yields onSuccess(json, 7), while -1 yields
                    // onSuccess(json).
                    if (requestId == -1) {
                        serverResponseListener.onSuccess(jsonObject);
                    } else {
                        serverResponseListener.onSuccess(jsonObject, requestId);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (serverResponseListener != null) {
                    // Errors always pass requestId, so untagged requests report -1.
                    serverResponseListener.onError(volleyError.toString(), requestId);
                }
            }


        });
        // Sets a 30000 ms timeout with Volley's default retry count and backoff multiplier.
        serverRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return serverRequest;
    }

    public void stopVolley() {
        if (serverRequest != null) {
            serverRequest.cancel();
        }
    }


    public boolean isVolleyCanceled() {
        // Returns true when no request has been built yet.
        boolean isCanceled = true;
        if (serverRequest != null) {
            isCanceled = serverRequest.isCanceled();
        }
        return isCanceled;
    }
}
