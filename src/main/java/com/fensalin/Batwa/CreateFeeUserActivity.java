/*
 * Verifies a customer by one-time code before a fee payment. The screen is prefilled with a name
 * from the intent extra "usernameexist" and the number stored under "UserNumber". sendOtpTonumber
 * posts the session id and name to Urls.create_customer_eko and, on Status "1", swaps the send
 * control for the code layout and verify control. verifyOtpForNumber posts the session id, code
 * and institute id to Urls.verify_otp_eko_fee and finishes on any Status other than "0".
 * resendOtpTOUser asks Urls.resend_otp_eko for a fresh code. All three read the session id from
 * SharedPrefSave key "message" and share the progress dialog pd.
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

public class CreateFeeUserActivity extends AppCompatActivity {

    private TextInputEditText name_fee_editext, mobile_number_edittext;
    private TextInputLayout name_fees_layout, mobile_number_layout;
    private TextView verify_fee_otp, send_fee_otp, resend_fee_otp;
    private TextInputEditText verify_otp_editext;
    private SharedPrefSave mPrefSave;
    private LinearLayout otp_layout;
    private ProgressDialog pd;
    private String userNameExist, amount;
    private int instituteid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_fee_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_userexist_fee);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Verify User");
        name_fee_editext = findViewById(R.id.exist_user_name_fee);
        name_fees_layout = findViewById(R.id.exist_user_name_layout_fee);
        mobile_number_edittext = findViewById(R.id.exist_user_number_fee);
        mobile_number_layout = findViewById(R.id.exist_user_number_layout_fee);
        verify_fee_otp = findViewById(R.id.create_fee_verify_otp);
        send_fee_otp = findViewById(R.id.create_fee_send_otp);
        resend_fee_otp = findViewById(R.id.resendotp_fee_otpverify_user);
        verify_otp_editext = findViewById(R.id.verify_otp_user_fee);
        mPrefSave = SharedPrefSave.getInstance(this);
        otp_layout = findViewById(R.id.create_user_layout_fee);
        pd = new ProgressDialog(this);
        Intent intent = getIntent();
        userNameExist = intent.getStringExtra("usernameexist");
        // getIntExtra falls back to 1 when the launching intent has no "instituteid" extra, so
        // verification is then posted with instid 1.
        instituteid = intent.getIntExtra("instituteid", 1);
        amount = intent.getStringExtra("amount");
        name_fee_editext.setText(userNameExist);
        // The number is only displayed. None of the requests below send it; they identify the user
        // by sessid alone.
        mobile_number_edittext.setText(mPrefSave.getNumberString("UserNumber"));
        verify_fee_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pd.setMessage("Loading");
                pd.setCancelable(false);
                pd.dismiss();
                verifyOtpForNumber();
            }
        });
        send_fee_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code layout is revealed as soon as the button is clicked, before the server
                // answers. The response then keeps it visible on Status "1" or hides it again
                // otherwise.
                otp_layout.setVisibility(View.VISIBLE);
                pd.setMessage("Loading");
                pd.setCancelable(false);
                // Because the dialog is not cancelable, it stays up until a callback closes it;
                // both the success and error paths of sendOtpTonumber dismiss it.
                pd.show();
                sendOtpTonumber();

            }
        });
        resend_fee_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No dialog is shown for a resend; a toast carrying the server's Message is its
                // only visible result.
                resendOtpTOUser();
            }
        });
    }

    private void resendOtpTOUser() {
        JSONObject json = new JSONObject();
        try {
            // The resend body carries only the session id, with no name or number.
            json.put("sessid", mPrefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.resend_otp_eko, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String status = response.optString("Status");
                String message = response.optString("Message");
                // Both branches show the server's Message and leave the screen state unchanged, so
                // Status makes no visible difference here.
                if (status.equals("1")) {
                    Toast.makeText(CreateFeeUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(CreateFeeUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // This request is tagged "get_oprator", unlike the other two requests in this class.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_oprator");
    }

    private void verifyOtpForNumber() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessid", mPrefSave.getString("message"));
            // The code is posted trimmed but unchecked, so an empty field still sends an empty
            // otp.
            json.put("otp", verify_otp_editext.getText().toString().trim());
            // This is the int read from the intent, or 1 by default.
            json.put("instid", instituteid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.verify_otp_eko_fee, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();

                Log.e("repsootp", response.toString());
                String status = response.optString("Status");
                String message = response.optString("Message");
                // Only Status "0" keeps the user here. Any other value, including a missing Status
                // that optString reads as "", shows the message and finishes this screen.
                if (status.equals("0")) {
                    Toast.makeText(CreateFeeUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CreateFeeUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    finish();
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
            jsonObject.put("sessid", mPrefSave.getString("message"));
            // cxname is the trimmed name field, which may have been edited after it was prefilled
            // from the intent.
            jsonObject.put("cxname", name_fee_editext.getText().toString().trim());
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
                // On success the send control is hidden, leaving verify or resend as the only ways
                // forward.
                if (status.equals("1")) {
                    otp_layout.setVisibility(View.VISIBLE);
                    verify_fee_otp.setVisibility(View.VISIBLE);
                    send_fee_otp.setVisibility(View.GONE);
                    Toast.makeText(CreateFeeUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                } else {
                    // On failure the code layout that the click revealed is hidden again, and send
                    // is restored so the user can retry.
                    otp_layout.setVisibility(View.GONE);
                    verify_fee_otp.setVisibility(View.GONE);
                    send_fee_otp.setVisibility(View.VISIBLE);
                    Toast.makeText(CreateFeeUserActivity.this, "" + message, Toast.LENGTH_SHORT).show();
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
