/*
 * Lets a signed-in user send a support query. onCreate starts getuserDetails, which posts the
 * stored session id, fills name, phone and email, and keeps the returned uid. The submit button
 * then posts the form fields plus that uid through sendQueryToServer. Both requests go through the
 * shared Volley queue in MyApplication, and the session id is the value LoginActivity saved under
 * "message".
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedHelpActivity extends AppCompatActivity {

    TextInputEditText mNameEditText, mEmailEditText, mPhoneEmailText, mQueryEditText;
    Button mButtonSubmitQuery;
    private SharedPrefSave prefSave;
    /**
     * Set only by the user details response; it stays null until that response arrives.
     */
    String uid;
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.needhelp_activity);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar_needhelp);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Need Help");

        mNameEditText = (TextInputEditText)findViewById(R.id.name_input_text_need);
        mEmailEditText = (TextInputEditText) findViewById(R.id.email_input_text_need);
        mPhoneEmailText = (TextInputEditText) findViewById(R.id.phone_input_text_need);
        mQueryEditText = (TextInputEditText) findViewById(R.id.query_input_text_need);
        mButtonSubmitQuery = (Button) findViewById(R.id.send_query_need);
        pd = new ProgressDialog(NeedHelpActivity.this);
        prefSave=SharedPrefSave.getInstance(NeedHelpActivity.this);


        getuserDetails();



        mButtonSubmitQuery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whatever the fields hold; the dialog opens after queueing, and because
                // Volley delivers on the main thread a callback cannot dismiss it before it shows.
                sendQueryToServer();
                pd.setMessage("Loading");
                pd.show();

            }
        });


    }

    private void sendQueryToServer() {

        JSONObject jsonObj=new JSONObject();
        try {

            jsonObj.put("name",mNameEditText.getText().toString().trim());
            jsonObj.put("email",mEmailEditText.getText().toString().trim());
            jsonObj.put("mobile",mPhoneEmailText.getText().toString().trim());
            jsonObj.put("message",mQueryEditText.getText().toString().trim());
            // If uid is still null, org.json's put removes the key instead of storing a value, so
            // the body goes out without uid.
            jsonObj.put("uid",uid);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObject=new JsonObjectRequest(Request.Method.POST, Urls.send_query_contact, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                String message=response.optString("Message");
                Toast.makeText(NeedHelpActivity.this, ""+message, Toast.LENGTH_SHORT).show();
                Intent iin=new Intent(NeedHelpActivity.this,HomeScreenActivity.class);
                startActivity(iin);
                finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the dialog closes and the form stays filled.
                pd.dismiss();
                Toast.makeText(NeedHelpActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObject,"get_number_property");


    }

    /**
     * Prefills the form from the server so the user only has to write the query.
     */
    private void getuserDetails() {

        JSONObject json=new JSONObject();
        try {
            json.put("sessid",prefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        JsonObjectRequest jsonObject=new JsonObjectRequest(Request.Method.POST, Urls.get_send_query_details, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {
                    // getJSONArray throws when "data" is missing or not an array; the catch then
                    // leaves the fields empty and uid null.
                    JSONArray jsonArray=response.getJSONArray("data");
                    int len=jsonArray.length();
                    Log.e("len",""+len);

                    // Each entry overwrites the same three fields and uid, so with several entries
                    // the last one wins; an empty array changes nothing.
                    for (int i=0;i<len;i++){

                        JSONObject jsonObject=jsonArray.optJSONObject(i);
                        String name=jsonObject.optString("name");
                        mNameEditText.setText(name);
                        String contact=jsonObject.optString("contact");
                        mPhoneEmailText.setText(contact);
                        String email=jsonObject.optString("email");
                        mEmailEditText.setText(email);
                        uid=jsonObject.optString("uid");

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
        MyApplication.getInstance().addToRequestQueue(jsonObject,"get_number_property");


    }
}
