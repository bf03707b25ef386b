/*
 * Verifies a customer by one-time code before a bank transfer, following a send, enter, verify
 * sequence. The name comes from the "usernameexist" extra and the number from SharedPrefSave key
 * "UserNumber". sendOtpTonumber posts sessid and the name to Urls.create_customer_eko, and reveals
 * the code layout and verify button only on Status "1". verifyOtpForNumber posts sessid and the
 * code to Urls.verify_otp_eko and starts BankTransferActivity only on Status "1". resendOtpTOUser
 * requests a new code. Every request takes its session id from key "message", and all of them
 * share the progress dialog pd.
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserActivity extends AppCompatActivity {
    private Button create_user_send_otp, create_verify_otp;
    private TextInputLayout create_user_name_layout, create_user_number_layout, verify_otp_number_layout;
    private TextInputEditText create_user_name, create_user_number;
    private TextInputEditText verify_otp;
    /**
     * Key "message" holds the session id sent with every request, and "UserNumber" holds the
     * number shown in the form.
     */
    private SharedPrefSave mpPrefSave;
    private LinearLayout create_user_otp_layout;
    private String userNameExist;
    private TextView create_user_resend_otp;
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_userexist);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Verify User");
        mpPrefSave = SharedPrefSave.getInstance(this);
        pd = new ProgressDialog(this);
        create_user_name = findViewById(R.id.exist_user_name);
        create_user_number = findViewById(R.id.exist_user_number);
        create_user_name_layout = findViewById(R.id.exist_user_name_layout);
        create_user_number_layout = findViewById(R.id.exist_user_number_layout);
        create_user_send_otp = findViewById(R.id.create_send_otp);
        create_user_resend_otp = findViewById(R.id.resendotp_otpverify_user);
        create_user_otp_layout = findViewById(R.id.create_user_layout);
        create_verify_otp = findViewById(R.id.create_verify_otp);
        verify_otp = findViewById(R.id.verify_otp_user);
        userNameExist = getIntent().getStringExtra("usernameexist");
        create_user_name.setText(userNameExist);
        // The number is displayed only; no request in this class sends it.
        create_user_number.setText(mpPrefSave.getNumberString("UserNumber"));


        // Unlike CreateFeeUserActivity, the code layout is not revealed on click; it appears only
        // when the server answers with Status "1".
        create_user_send_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pd.setMessage("Loading");
                pd.setCancelable(false);
                // Because the dialog is not cancelable, it stays up until the success or error
                // callback of sendOtpTonumber dismisses it.
                pd.show();
                sendOtpTonumber();
            }
        });
        create_verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pd.setMessage("Loading");
                pd.setCancelable(false);
                pd.dismiss();
                verifyOtpForNumber();
            }
        });
        create_user_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No dialog is shown for a resend; the toast with the server's Message is its only
                // visible effect.
                resendOtpTOUser();
            }
        });


    }

    private void resendOtpTOUser() {
        JSONObject json = new JSONObject();
        try {
            // The resend body carries only the session id.
            json.put("sessid", mpPrefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.resend_otp_eko, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String status = response.optString("Status");
                String message = response.optString("Message");
                // Both branches show the same toast and change nothing else on screen.
                if (status.equals("1")) {
                    Toast.makeText(CreateUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(CreateUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queued with the tag "get_oprator", unlike the other two requests here.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_oprator");
    }

    private void verifyOtpForNumber() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessid", mpPrefSave.getString("message"));
            // No instid is sent on this path, and the code is posted trimmed even when the field
            // is empty.
            json.put("otp", verify_otp.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.verify_otp_eko, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();

                Log.e("repsootp", response.toString());
                String status = response.optString("Status");
                String message = response.optString("Message");
                // Success requires exactly "1", so a missing Status (optString gives "") counts as
                // a failure and keeps the user on this screen.
                if (!status.equals("1")) {
                    Toast.makeText(CreateUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CreateUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    // This activity is not finished, so pressing back from the transfer screen
                    // returns here with the code layout still visible.
                    Intent i = new Intent(CreateUserActivity.this, BankTransferActivity.class);
                    startActivity(i);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    private void sendOtpTonumber() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sessid", mpPrefSave.getString("message"));
            jsonObject.put("cxname", create_user_name.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.create_customer_eko, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("res", response.toString());
                String status = response.optString("Status");
                String message = response.optString("Message");
                // On success the send button is hidden, leaving the code field, verify and resend
                // as the path forward.
                if (status.equals("1")) {
                    create_user_otp_layout.setVisibility(View.VISIBLE);
                    create_verify_otp.setVisibility(View.VISIBLE);
                    create_user_send_otp.setVisibility(View.GONE);
                    Toast.makeText(CreateUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                } else {
                    // On failure the code layout and verify button stay hidden, and send remains
                    // available for another try.
                    create_user_otp_layout.setVisibility(View.GONE);
                    create_verify_otp.setVisibility(View.GONE);
                    create_user_send_otp.setVisibility(View.VISIBLE);
                    Toast.makeText(CreateUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the dialog is not cancelable, so close it when the request fails
                pd.dismiss();
            }
        });
        // Queued through MyApplication with the tag "get_number_property".
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }
}
