/*
 * Sets a new password for a user who is not signed in, using a session id handed over by the
 * launching screen in the intent extra "meaasge". A click on the card-styled button checks that
 * the trimmed new and confirm entries match. Then submitNewPassword posts sessid and the new
 * password to Urls.change_password_login while the shared progress dialog is shown. The response
 * callback always shows the server's Message, and only on Status "1" opens LoginActivity and
 * finishes this screen.
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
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

public class ChangePasswordActivityLogin extends AppCompatActivity {

    private TextInputEditText newPassword_edittext, confirmpassword_editext;
    private CardView changePasswordButton;
    String newpassword, confirmpassword;
    private SharedPrefSave mPrefSave;
    private ProgressDialog pd;
    /**
     * Taken from the intent, not from SharedPrefSave. If the extra is absent this is null, and
     * JSONObject.put with a null value removes the key, so the body then carries no sessid.
     */
    private String sessid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_login);
        newPassword_edittext = findViewById(R.id.password_new_forget);
        confirmpassword_editext = findViewById(R.id.password_new_confirm);
        changePasswordButton = findViewById(R.id.change_password_login);
        pd = new ProgressDialog(this);
        newpassword = newPassword_edittext.getText().toString().trim();
        confirmpassword = confirmpassword_editext.getText().toString().trim();
        mPrefSave = SharedPrefSave.getInstance(this);
        Intent intent = getIntent();
        // The extra key is spelled "meaasge", and the launching screen must use exactly that
        // spelling.
        sessid = intent.getStringExtra("meaasge");

        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mismatch shows no toast and leaves the fields as typed, so the click simply
                // does nothing.
                if (checkValid()) {
                    // The dialog is shown after queuing; Volley's main-thread callbacks cannot run
                    // until this click handler returns.
                    submitNewPassword();
                    pd.setMessage("Loading");
                    pd.show();
                }

            }
        });
    }

    private void submitNewPassword() {
        JSONObject jsonObjectPass = new JSONObject();
        try {
            jsonObjectPass.put("sessid", sessid);
            // The new password goes under "password", and no old password is sent on this path.
            jsonObjectPass.put("password", newPassword_edittext.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.change_password_login, jsonObjectPass, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("reponse", response.toString());
                pd.dismiss();
                String message = response.optString("Message");
                String status = response.optString("Status");
                Toast.makeText(ChangePasswordActivityLogin.this, "" + message, Toast.LENGTH_SHORT).show();
                // Any other Status, including a missing one (optString gives ""), keeps the user
                // here with the fields intact.
                if (status.equals("1")) {
                    Intent intent = new Intent(ChangePasswordActivityLogin.this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen, so pressing back from the login screen does
                    // not return to it.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(ChangePasswordActivityLogin.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // Queued through MyApplication with the tag "get_number_property".
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Compares trimmed values, so trailing spaces are ignored, and two empty fields count as a
     * match.
     */
    public boolean checkValid() {
        return newPassword_edittext.getText().toString().trim().
                equals(confirmpassword_editext.getText().toString().trim());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
