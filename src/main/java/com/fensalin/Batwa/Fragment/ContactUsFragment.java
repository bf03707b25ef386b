/*
 * Shows a contact form, fills in the user's details from the server for the current session, and
 * posts the name, email, phone, message and uid. onCreateView starts getuserDetails right away,
 * and its reply fills the fields and stores uid. The submit button sends whatever the fields and
 * uid hold at that moment. On success it toasts the server's Message, opens the home screen and
 * finishes the host activity.
 */
package com.fensalin.Batwa.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.HomeScreenActivity;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment {

    TextInputEditText mNameEditText;
    TextInputEditText mEmailEditText;
    TextInputEditText mPhoneEmailText;
    TextInputEditText mQueryEditText;
    Button mButtonSubmitQuery;
    private SharedPrefSave prefSave;
    /**
     * Stays null until the details reply arrives. A send before that leaves "uid" out, because
     * org.json's put drops a key whose value is null.
     */
    String uid;
    private ProgressDialog pd;
    /**
     * Holds the latest send request, only so onDestroyView can cancel it.
     */
    private JsonObjectRequest mSendRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact_us, container, false);
        mNameEditText = (TextInputEditText) v.findViewById(R.id.name_input_text);
        mEmailEditText = (TextInputEditText) v.findViewById(R.id.email_input_text);
        mPhoneEmailText = (TextInputEditText) v.findViewById(R.id.phone_input_text);
        mQueryEditText = (TextInputEditText) v.findViewById(R.id.query_input_text);
        mButtonSubmitQuery = (Button) v.findViewById(R.id.send_query);
        prefSave = SharedPrefSave.getInstance(getActivity());
        pd = new ProgressDialog(getActivity());

        getuserDetails();

        mButtonSubmitQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are sent trimmed but unchecked, so empty values go to the server as
                // empty strings.
                sendQueryToServer();
                pd.setMessage("Loading");
                pd.show();
                pd.setCancelable(false);
            }
        });
        return v;
    }

    private void sendQueryToServer() {

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("name", mNameEditText.getText().toString().trim());
            jsonObj.put("email",  mEmailEditText.getText().toString().trim());
            jsonObj.put("mobile",  mPhoneEmailText.getText().toString().trim());
            jsonObj.put("message",  mQueryEditText.getText().toString().trim());
            jsonObj.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, Urls.send_query_contact, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                // optString gives "" when Message is absent, so the toast can be blank but never
                // shows "null".
                String message = response.optString("Message");
                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                Intent iin = new Intent(getActivity(), HomeScreenActivity.class);
               startActivity(iin);
                // Finishing the host takes the form's activity off the back stack once the home
                // screen is started.
                getActivity().finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the dialog closes. The form keeps its text so the user can submit
                // again.
                pd.dismiss();
            }
        });
        mSendRequest = jsonObject;
        MyApplication.getInstance().addToRequestQueue(jsonObject, "get_number_property");
    }



    /**
     * No retry policy is set here, so Volley's default timeout and retry apply, unlike the
     * add-money requests.
     */
    private void getuserDetails() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessid", prefSave.getString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObject = new JsonObjectRequest(Request.Method.POST, Urls.get_send_query_details, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    int len = jsonArray.length();
                    Log.e("len", ""+len);
                    // Each element overwrites the fields and uid, so the last element in "data"
                    // wins. An empty array leaves the form blank and uid null.
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);

                        String name = jsonObject.optString("name");
                        mNameEditText.setText(name);
                        String contact = jsonObject.optString("contact");
                        mPhoneEmailText.setText(contact);
                        String email = jsonObject.optString("email");
                        mEmailEditText.setText(email);
                        uid = jsonObject.optString("uid");
               }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObject, "get_number_property");



    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply after the view is gone would find no activity, so the send is cancelled with it.
        if (mSendRequest != null) {
            mSendRequest.cancel();
        }
        // dismiss is called whether or not the dialog was ever shown, so the window is not left
        // open when the view goes away.
        pd.dismiss();
    }

}
