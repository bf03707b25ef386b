/*
 * Runs a two-step code check for a user who has forgotten the password. The user types a number
 * and taps Send, which requests a code from Urls.frogetpasswod_otp, hides Send and shows Verify;
 * any parsed reply then reveals the OTP row, while an error before that row is visible swaps the
 * buttons back. Verify runs checkValidate and posts the number and code to Urls.verify_otp_forget.
 * On Status "1" the returned Message is stored under the "message" preference, the "status"
 * preference is set to true, and ChangePasswordActivityLogin opens with the message as an extra;
 * otherwise the message is shown. The resend link only repeats the code request.
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerificationLoginActivity extends AppCompatActivity {
    private TextInputEditText mobileNumber;
    private TextInputEditText otpverify;
    private TextInputLayout mobileNumberlayout;
    private TextInputLayout otpverifylayout;
    /**
     * Send and Verify fill the same step: the Send click hides itself and shows Verify, and the
     * code request's error handler can reverse that.
     */
    private CardView verifyButton, sendButton;
    private SharedPrefSave mPref;
    private TextView resendotp_reg_otpverify;
    private TextView verify_card_text;
    /**
     * Container of the OTP input; getOtpOnNumber's success handler makes it visible, and its error
     * handler reads that visibility to decide whether to restore Send.
     */
    private LinearLayout lOtp_Visible;
    private String number;
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification_login);
        lOtp_Visible = (LinearLayout) findViewById(R.id.lOtp_Visible);
        mobileNumber = (TextInputEditText) findViewById(R.id.verify_number_login);
        otpverify = (TextInputEditText) findViewById(R.id.verify_otp_login);
        verifyButton = (CardView) findViewById(R.id.verify_card_login);
        verify_card_text = (TextView) findViewById(R.id.verify_card_text);
        mPref = SharedPrefSave.getInstance(this);
        mobileNumberlayout = (TextInputLayout) findViewById(R.id.input_text_layout_verify_number_login);
        otpverifylayout = (TextInputLayout) findViewById(R.id.input_text_layout_verify_otp_login);
        resendotp_reg_otpverify = (TextView) findViewById(R.id.resendotp_reg_otpverify_login);
        sendButton = (CardView) findViewById(R.id.verify_card_send_otp);
        pd = new ProgressDialog(this);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidate()) {
                    // The request is queued first and the dialog shown after; the reply runs later
                    // on the main thread and dismisses it.
                    verifyOtpNumber();
                    pd.setMessage("Loading");
                    pd.show();
                }
            }
        });
        resendotp_reg_otpverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend leaves the buttons as they are; if this request fails once the OTP row is
                // visible, nothing is swapped back.
                getOtpOnNumber();
                pd.setMessage("Loading");
                pd.show();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOtpOnNumber();
                pd.setMessage("Loading");
                pd.show();
                // The buttons swap at once, before any reply; if the call then fails while the OTP
                // row has never shown, the error handler brings Send back and hides Verify again.
                sendButton.setVisibility(View.GONE);
                verifyButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void verifyOtpNumber() {
        JSONObject jsonotp = new JSONObject();
        try {
            // Trimmed here, while getOtpOnNumber sends the raw text, so a number typed with
            // trailing spaces reaches the two endpoints in different forms.
            jsonotp.put("contact", mobileNumber.getText().toString().trim());
            jsonotp.put("otp", otpverify.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the registration screen, no session id is sent; the body carries only number and
        // code.
        JsonObjectRequest jsonObjectRequestotp = new JsonObjectRequest(Request.Method.POST, Urls.verify_otp_forget, jsonotp, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                String status = response.optString("Status");
                String message = response.optString("Message");
                // A missing Status reads as "" and takes the else branch like any refusal.
                if (status.equals("1")) {
                    // Saved under "message", the same key OtpVerificationActivity reads back as
                    // its session id, and also passed in the intent under the "meaasge" extra.
                    mPref.setString("message", message);
                    mPref.setBoolean("status", true);
                    Intent i = new Intent(OtpVerificationLoginActivity.this, ChangePasswordActivityLogin.class);
                    i.putExtra("meaasge", message);
                    startActivity(i);
                    // finish() removes this screen so Back from the password change does not
                    // return to code entry.
                    finish();
                } else {
                    Toast.makeText(OtpVerificationLoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(OtpVerificationLoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestotp, "get_number_property");

    }

    /**
     * The number is checked before the code; only the first empty field gets an error and focus,
     * and true is returned only when both hold text.
     */
    private boolean checkValidate() {
        boolean valid = false;
        if (mobileNumber.getText().toString().isEmpty()) {
            mobileNumberlayout.setError("Please enter your number.");
            mobileNumber.requestFocus();
        } else {
            resetError(mobileNumberlayout);
            if (otpverify.getText().toString().isEmpty()) {
                otpverifylayout.setError("Please enter otp.");
                otpverify.requestFocus();
            } else {
                resetError(otpverifylayout);
                valid = true;
            }
        }
        return valid;
    }

    private void resetError(TextInputLayout editTxtInputLayout) {
        // Both calls are needed: passing null clears the message text, and disabling collapses the
        // space kept for it.
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    private void getOtpOnNumber() {
        JSONObject json = new JSONObject();
        try {
            // Raw field text, not trimmed, as on the registration screen.
            json.put("contact", mobileNumber.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Urls.frogetpasswod_otp, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                String message = response.optString("Message");
                // Any parsed reply reveals the OTP row whatever its Status, so a server refusal
                // still shows the code input alongside the server's message.
                lOtp_Visible.setVisibility(View.VISIBLE);
                Toast.makeText(OtpVerificationLoginActivity.this, "" + message, Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(OtpVerificationLoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                // Before the OTP row has shown, Send comes back so the user can try again.
                if (lOtp_Visible.getVisibility() != View.VISIBLE) {
                    sendButton.setVisibility(View.VISIBLE);
                    verifyButton.setVisibility(View.GONE);
                }
            }
        });
        // A 30-second timeout and zero retries: Volley sends this request only once, so a single
        // tap never triggers repeated OTP sends.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
        // Queued under the same tag used by verifyOtpNumber.
        MyApplication.getInstance().addToRequestQueue(jsonRequest, "get_number_property");
    }

}
