/*
 * Verifies a phone number by one-time code during registration. On creation it takes the number
 * passed in the "numberr" extra, shows it in the number field and at once asks the server to send
 * a code to it through getOtpOnNumber; the resend link repeats that call. The verify button runs
 * checkValidate and, if both fields hold text, posts the number, the code and a session id read
 * from the shared "message" preference to Urls.verify_otp_register. A reply whose Status is "1"
 * sets the "status" preference to true and replaces this screen with HomeScreenActivity; other
 * replies show the server's Message. One ProgressDialog is shared by every request, and each reply
 * or error handler dismisses it.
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
import android.util.Log;
import android.view.View;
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

public class OtpVerificationActivity extends AppCompatActivity {
    private TextInputEditText mobileNumber;
    private TextInputEditText otpverify;
    private TextInputLayout mobileNumberlayout;
    private TextInputLayout otpverifylayout;
    private CardView verifyButton;
    /**
     * Preference store shared with the login OTP screen: the "message" key read here as the
     * session id is the key OtpVerificationLoginActivity writes after a successful verify.
     */
    private SharedPrefSave mPref;
    private TextView resendotp_reg_otpverify;
    private TextView verify_card_text;
    /**
     * Number from the launching intent, used only to fill the number field; both requests then
     * read the field, so any edit the user makes is what gets sent.
     */
    private String number;
    /**
     * Single dialog reused by both requests; whichever reply or error arrives dismisses it.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);

        mobileNumber = (TextInputEditText) findViewById(R.id.verify_number);
        otpverify = (TextInputEditText) findViewById(R.id.verify_otp);
        verifyButton = (CardView) findViewById(R.id.verify_card);
        verify_card_text = (TextView) findViewById(R.id.verify_card_text);
        mPref = SharedPrefSave.getInstance(this);
        mobileNumberlayout = (TextInputLayout) findViewById(R.id.input_text_layout_verify_number);
        otpverifylayout = (TextInputLayout) findViewById(R.id.input_text_layout_verify_otp);
        resendotp_reg_otpverify = (TextView) findViewById(R.id.resendotp_reg_otpverify);
        pd = new ProgressDialog(this);
        number = getIntent().getStringExtra("numberr");
        mobileNumber.setText(number);
        // The first code request goes out as soon as the screen opens, before any tap, and no
        // progress dialog is shown for it, unlike the button paths.
        getOtpOnNumber();

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkValidate()) {
                    // Volley delivers replies on the main thread after this click handler returns,
                    // so the dialog shown below is already up by the time a reply dismisses it.
                    verifyOtpNumber();
                    pd.setMessage("Loading");
                    pd.show();
                }
            }
        });
        resendotp_reg_otpverify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOtpOnNumber();
                pd.setMessage("Loading");
                pd.show();
            }
        });
    }

    private void verifyOtpNumber() {
        JSONObject jsonotp = new JSONObject();
        try {
            // The session id is the string last saved under the "message" preference key.
            jsonotp.put("sessid", mPref.getString("message"));
            // The number is trimmed here, but checkValidate only tests for empty text, so
            // whitespace-only input passes validation and is posted as an empty string.
            jsonotp.put("contact", mobileNumber.getText().toString().trim());
            jsonotp.put("otp", otpverify.getText().toString().trim());

        } catch (JSONException e) {
            // Only logs; the request is still sent with whichever fields were put before the
            // exception.
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequestotp = new JsonObjectRequest(Request.Method.POST, Urls.verify_otp_register, jsonotp, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("response", response.toString());
                // optString yields "" when Status is absent, so a reply without it falls to the
                // else branch and shows its Message.
                String status = response.optString("Status");
                String message = response.optString("Message");
                if (status.equals("1")) {
                    // The flag is saved before leaving; HomeScreenActivity is started and this
                    // screen finished so Back does not return to code entry.
                    mPref.setBoolean("status",true);
                    Intent i = new Intent(OtpVerificationActivity.this, HomeScreenActivity.class);
                    startActivity(i);
                    finish();
                    Toast.makeText(OtpVerificationActivity.this, "Registration Successful", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(OtpVerificationActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(OtpVerificationActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        });
        // Queued on the app-wide queue under the same tag as the request in getOtpOnNumber.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestotp, "get_number_property");

    }

    /**
     * Checks the number first and stops there if it is empty, so with both fields empty only the
     * number error shows and focus goes to it; the OTP check and its error reset run only once a
     * number is present. Returns true only when both fields are non-empty.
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
        // Clearing the text alone leaves the error area enabled; disabling it also removes the
        // space the layout keeps for the message.
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    /**
     * The number is sent untrimmed, unlike in verifyOtpNumber. Status is never checked,
     * so any response just dismisses the dialog and shows the server message.
     */
    private void getOtpOnNumber() {
        JSONObject json = new JSONObject();
        try {
            json.put("contact", mobileNumber.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Urls.send_otp_register, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                String message = response.optString("Message");

                Toast.makeText(OtpVerificationActivity.this, ""+message, Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(OtpVerificationActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // Same queue and tag as verifyOtpNumber's request.
        MyApplication.getInstance().addToRequestQueue(jsonRequest, "get_number_property");
    }

}
