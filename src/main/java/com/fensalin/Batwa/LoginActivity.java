/*
 * Signs a user in with a phone number and password and routes them by the server's answer.
 * onCreate wires the views, one click listener and one shared text watcher; onClick validates
 * through checkValidate before SendData posts the credentials with Volley. The response handler
 * stores the returned session id in SharedPrefSave under "message", then opens the home screen or
 * the OTP screen, or shows the server's message. Typing in either field clears the error that
 * validation put on it.
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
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

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private TextInputEditText mPhone;
    private TextInputEditText mPassword;
    private TextView mForgetPassword;
    private CardView mRegister;
    private CardView mLogin;
    private TextInputLayout mMobileEditTxtInputLayout;
    private TextInputLayout mPasswordEditTxtInputLayout;
    /**
     * Shown after a login request is queued and dismissed by both the success and the error
     * callback.
     */
    private ProgressDialog pd;
    private SharedPrefSave mPref;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mPhone=(TextInputEditText)findViewById(R.id.login_phone_numbre);
        mPassword=(TextInputEditText)findViewById(R.id.login_password);
        mForgetPassword=(TextView)findViewById(R.id.forget_password);
        mRegister=(CardView)findViewById(R.id.register_login);
        mLogin=(CardView)findViewById(R.id.login);

        mMobileEditTxtInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout_phone);
        mPasswordEditTxtInputLayout = (TextInputLayout) findViewById(R.id.text_input_layout_password);
        mPref = SharedPrefSave.getInstance(this);

        pd= new ProgressDialog(LoginActivity.this);

        // All three clickable views share onClick, which tells them apart by view id.
        mForgetPassword.setOnClickListener(LoginActivity.this);
        mLogin.setOnClickListener(LoginActivity.this);
        mRegister.setOnClickListener(LoginActivity.this);

        mPhone.addTextChangedListener(mTextWatcher);
        // Masks the password characters while keeping a plain text keyboard.
        mPassword.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPassword.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.forget_password:
                // Forgot password opens the OTP login screen without finishing this one, so Back
                // returns here.
                Intent i=new Intent(LoginActivity.this,OtpVerificationLoginActivity.class);
                startActivity(i);
                break;

            case R.id.login:
                // The request is queued before the dialog appears; Volley delivers its callbacks
                // on the main thread, so dismiss cannot run until this click handler has returned
                // and the dialog is showing.
                if (checkValidate()) {
                    SendData();
                    pd.setMessage("Loading");
                    pd.show();
                }
                break;

            case R.id.register_login:
                Intent intent=new Intent(LoginActivity.this,RegistartionActivity.class);
                startActivity(intent);
                // Registration replaces this screen on the back stack.
                finish();
                break;

        }
    }

    /**
     * Posts the trimmed phone number as uid and the trimmed password to the login URL; the reply
     * decides which screen comes next.
     */
    private void SendData() {
        JSONObject json=new JSONObject();
        try {
            json.put("uid",mPhone.getText().toString().trim());
            json.put("password",mPassword.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Urls.login_uri, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();

                // optString returns an empty string for a missing key, so a response without
                // Status falls to the final branch and toasts the message, or an empty text.
                String Status=response.optString("Status");
                String messsage =response.optString("Message");


                if(Status.equals("1")){
                    // the returned message is the session id used by later requests
                    mPref.setString("message",messsage);
                    // Written only when Status is "1"; "10" keeps the session id without it.
                    mPref.setBoolean("status",true);
                    Intent i=new Intent(LoginActivity.this,HomeScreenActivity.class);
                    startActivity(i);
                    finish();
                }else if(Status.equals("10"))
                {
                    // the OTP screen verifies under this session id
                    mPref.setString("message",messsage);
                    Intent i=new Intent(LoginActivity.this,OtpVerificationActivity.class);
                    // The OTP screen receives the trimmed phone number under the extra key
                    // "numberr".
                    i.putExtra("numberr",mPhone.getText().toString().trim());
                    startActivity(i);
                    finish();
                }else {

                    // Any Status other than "1" or "10" leaves the user on this screen with the
                    // server's message.
                    Toast.makeText(LoginActivity.this, ""+messsage, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures, timeouts and HTTP error statuses land here; the dialog closes
                // and the form stays filled for another try.
                Log.e("error",error.toString());
                pd.dismiss();
                Toast.makeText(LoginActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get_number_property");
    }

    /**
     * Checks the phone field first and stops at the first empty one, so at most one error shows at
     * a time, and a field that passes has its old error cleared. Example: an empty phone with a
     * filled password marks only the phone and returns false.
     */
    private boolean checkValidate() {
        boolean valid = false;
        if (mPhone.getText().toString().isEmpty()) {
            mMobileEditTxtInputLayout.setError("Please enter your Mobile.");
            mPhone.requestFocus();
        } else {
            resetError(mMobileEditTxtInputLayout);
            if (mPassword.getText().toString().isEmpty()) {
                mPasswordEditTxtInputLayout.setError("Please enter Password");
                mPassword.requestFocus();
            } else {
                resetError(mPasswordEditTxtInputLayout);
                valid = true;

            }
        }
        return valid;
    }

    /**
     * Clearing the text alone keeps the error area; disabling it also removes the space reserved
     * for it below the field.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    /**
     * One watcher serves both fields: it compares the hash code of the changed text with each
     * field's text to pick which error to clear as soon as the user edits.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mPhone.getText().hashCode() == s.hashCode()) {
                resetError(mMobileEditTxtInputLayout);
            } else if (mPassword.getText().hashCode() == s.hashCode()) {
                resetError(mPasswordEditTxtInputLayout);
            }
        }
        @Override
        public void afterTextChanged(Editable s) {}
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
