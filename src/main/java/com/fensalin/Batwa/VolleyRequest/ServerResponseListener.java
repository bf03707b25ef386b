/*
 * Callbacks for server replies: untagged success, success with a request id, and error with an id.
 */
package com.fensalin.Batwa.VolleyRequest;

import org.json.JSONObject;

public interface ServerResponseListener {

    void onSuccess(JSONObject response);

    void onSuccess(JSONObject response, int requestId);

    void onError(final String result, int requestId);

}
