/*
 * Collects a name, mobile number, email and password, validates them in order, and posts them as
 * JSON to the registration URL through the shared Volley queue. The click handler runs
 * checkValidate first and sends only when every field passes. A text watcher clears a field's
 * error as soon as that field is edited. A reply with Status "1" stores the server message in
 * preferences and opens OTP verification with the number; any other status opens the login screen
 * instead.
 */
package com.fensalin.Batwa;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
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

public class RegistartionActivity extends AppCompatActivity implements View.OnClickListener  {

    private TextInputEditText mRegPhone, mRegEmail, mRegPassword, mRegName;

    /**
     * Errors are shown on these layouts, not on the fields; checkValidate sets them and resetError
     * clears them.
     */
    private TextInputLayout mRegMailEditTxtInputLayout, mRegMobileEditTxtInputLayout, mRegPassEditTxtInputLayout, mRegNameEditTxtInputLayout;

    private CardView mRegisterButton;

    private SharedPrefSave mPref;

    /**
     * One watcher instance is shared by all four fields, so onTextChanged must work out which
     * field's text changed.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The edited field is found by comparing the hash of each field's current text with
            // the hash of s. Password edits match no branch, so a password error stays until the
            // next submit.
            if (mRegPhone.getText().hashCode() == s.hashCode()) {
                resetError(mRegMobileEditTxtInputLayout);
            } else if (mRegEmail.getText().hashCode() == s.hashCode()) {
                resetError(mRegMailEditTxtInputLayout);
            } else if (mRegName.getText().hashCode() == s.hashCode()) {
                resetError(mRegNameEditTxtInputLayout);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);

        mRegPhone = (TextInputEditText) findViewById(R.id.register_phone_number);
        mRegEmail = (TextInputEditText) findViewById(R.id.register_email);
        mRegPassword = (TextInputEditText) findViewById(R.id.register_password);
        mRegName = (TextInputEditText) findViewById(R.id.register_name);

        mRegMailEditTxtInputLayout = (TextInputLayout) findViewById(R.id.input_text_layout_reg_email);
        mRegMobileEditTxtInputLayout = (TextInputLayout) findViewById(R.id.input_text_layout_reg_phone);
        mRegPassEditTxtInputLayout = (TextInputLayout) findViewById(R.id.input_text_layout_reg_pass);
        mRegNameEditTxtInputLayout = (TextInputLayout) findViewById(R.id.input_text_layout_reg_name);

        mRegisterButton = (CardView) findViewById(R.id.register_card);
        // Backs the "message" key written after a successful registration; TransferAmountActivity
        // reads the same key and sends it as sessid.
        mPref = SharedPrefSave.getInstance(this);

        mRegisterButton.setOnClickListener(this);
        mRegPhone.addTextChangedListener(mTextWatcher);
        mRegEmail.addTextChangedListener(mTextWatcher);
        // Set in code so the password is masked whatever the layout declares.
        mRegPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mRegPassword.addTextChangedListener(mTextWatcher);
        mRegName.addTextChangedListener(mTextWatcher);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_card:
                // Nothing is sent while any field fails; checkValidate has already put the error
                // on the first failing field.
                if (checkValidate()) {
                    sendDetails();
                }
                break;
        }
    }


    /**
     * Every value is trimmed before it is put into the JSON body, but checkValidate tests the
     * untrimmed text. A JSONException is only printed, so the request is still sent with whatever
     * keys were added.
     */
    private void sendDetails() {
        JSONObject json = new JSONObject();
        try {
            json.put("name", mRegName.getText().toString().trim());
            json.put("contact", mRegPhone.getText().toString().trim());
            json.put("password", mRegPassword.getText().toString().trim());
            json.put("email", mRegEmail.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.register_uri, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // optString returns an empty string for a missing key, so a reply without Status
                // takes the else branch.
                String Status = response.optString("Status");
                String messsage = response.optString("Message");
                Log.e("response ", response.toString());
                if (Status.equals("1")) {
                    // The server's Message is stored under "message", which later screens send as
                    // sessid.
                    mPref.setString("message", messsage);
                    Intent i = new Intent(RegistartionActivity.this, OtpVerificationActivity.class);
                    // OtpVerificationActivity receives the trimmed mobile number under the
                    // "numberr" key.
                    i.putExtra("numberr", mRegPhone.getText().toString().trim());
                    startActivity(i);
                    finish();
                    Log.e("message", messsage);
                } else {
                    // For any status other than "1", this screen is closed and the login screen
                    // opens, and the server's message is shown as a toast.
                    Intent i = new Intent(RegistartionActivity.this, LoginActivity.class);
                    startActivity(i);
                    finish();
                    Toast.makeText(RegistartionActivity.this, "" + messsage, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the form stays open with its values, so the user
                // can submit again.
                Log.e("error", error.toString());
                Toast.makeText(RegistartionActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // The same tag, "get_number_property", is used for every request in both activities.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");

    }

    /**
     * Checks name, mobile, email presence, email format and password in that order and stops at
     * the first failure. Only that field gets an error and focus, and every field before it has
     * its error cleared. For example, a filled name with an empty mobile sets the mobile error and
     * returns false without looking at email or password.
     */
    private boolean checkValidate() {
        boolean valid = false;

        if (mRegName.getText().toString().isEmpty()) {
            mRegNameEditTxtInputLayout.setError("Please enter your Name.");
            mRegName.requestFocus();
        } else {
            resetError(mRegNameEditTxtInputLayout);
            if (mRegPhone.getText().toString().isEmpty()) {
                mRegMobileEditTxtInputLayout.setError("Please enter your Mobile.");
                mRegPhone.requestFocus();
            } else {
                resetError(mRegMobileEditTxtInputLayout);
                if (mRegEmail.getText().toString().isEmpty()) {
                    mRegMailEditTxtInputLayout.setError("Please enter Email id");
                    mRegEmail.requestFocus();
                } else {
                    resetError(mRegMailEditTxtInputLayout);

                    // Patterns.EMAIL_ADDRESS is Android's built-in email regex; the full text must
                    // match.
                    if (!Patterns.EMAIL_ADDRESS.matcher(mRegEmail.getText().toString()).matches()) {
                        mRegMailEditTxtInputLayout.setError("Please enter valid Email id");
                        mRegEmail.requestFocus();
                    } else {
                        resetError(mRegMailEditTxtInputLayout);
                        if (mRegPassword.getText().toString().isEmpty()) {
                            mRegPassEditTxtInputLayout.setError("Please enter Password");
                            mRegPassword.requestFocus();
                        } else {
                            resetError(mRegPassEditTxtInputLayout);
                            valid = true;
                        }
                    }
                }
            }
        }
        return valid;
    }

    /**
     * Clearing the text and also disabling the error removes the error line and the space the
     * layout reserves for it.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    /**
     * Only delegates to the superclass. It runs in place of recreation only for configuration
     * changes the activity is declared to handle.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
