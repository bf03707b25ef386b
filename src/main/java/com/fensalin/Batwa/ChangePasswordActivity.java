/*
 * Lets a signed-in user change their password. onCreate binds the old, new and confirm fields and
 * wires the button. A click first runs checkValid, and only if the new and confirm entries match
 * does it post the change through submitNewPassword and show a progress dialog. submitNewPassword
 * sends the session id stored in SharedPrefSave under "message", together with the trimmed old and
 * new passwords, to Urls.change_password. The Volley callbacks dismiss the shared dialog pd and
 * show the server's Message, and on any Status other than "0" they open HomeScreenActivity.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * The inputs are read fresh on every click and trimmed before they are compared or sent.
     */
    private TextInputEditText newPassword_edittext, confirmpassword_editext;
    private TextInputLayout old_passwoed_layout;
    private TextInputEditText old_password_edit_text;
    private Button changePasswordButton;
    String newpassword, confirmpassword;
    private SharedPrefSave mPrefSave;
    private ProgressDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        newPassword_edittext = findViewById(R.id.new_password);
        confirmpassword_editext = findViewById(R.id.new_confirm_password);
        changePasswordButton = findViewById(R.id.change_password_button);
        old_password_edit_text = findViewById(R.id.old_password);
        //set data
        newpassword = newPassword_edittext.getText().toString().trim();

        confirmpassword = confirmpassword_editext.getText().toString().trim();
        // The session id is looked up under key "message" when the request is built, not when the
        // screen opens.
        mPrefSave = SharedPrefSave.getInstance(this);
        // One dialog serves every attempt; it is shown on a valid click and dismissed in both
        // Volley callbacks.
        pd = new ProgressDialog(this);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On a mismatch, checkValid has already shown a toast and cleared the fields, so
                // no request is sent and no dialog appears.
                if(checkValid()) {
                    // The request is queued before the dialog is shown. This is harmless because
                    // Volley delivers its callbacks on the main thread, which is busy with this
                    // click, so dismiss always runs after show.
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
            // Both passwords are trimmed, so leading or trailing spaces typed in either field are
            // never sent.
            jsonObjectPass.put("sessid",mPrefSave.getString("message"));
            jsonObjectPass.put("newpassword",newPassword_edittext.getText().toString().trim());
            jsonObjectPass.put("oldpassword",old_password_edit_text.getText().toString().trim());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.change_password, jsonObjectPass, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("d",response.toString());
                pd.dismiss();
                // optString returns "" for a missing key, so a reply without Status is not "0" and
                // takes the branch that opens the home screen.
                String message = response.optString("Message");
                //to check response of api from server
                String status = response.optString("Status");
                //if status will be 0 then show error message
                if (status.equals("0")) {
                    Toast.makeText(ChangePasswordActivity.this, ""+message, Toast.LENGTH_SHORT).show();

                } else {
                    //otherwise go to the home screen
                    Toast.makeText(ChangePasswordActivity.this, ""+message, Toast.LENGTH_SHORT).show();

                    // This activity is not finished, so it remains on the back stack beneath the
                    // home screen.
                    Intent i = new Intent(ChangePasswordActivity.this,HomeScreenActivity.class);
                    startActivity(i);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or parse failure the dialog is still closed, and the fields keep
                // what was typed.
                pd.dismiss();
                Toast.makeText(ChangePasswordActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // The request is queued through MyApplication with the tag "get_number_property".
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Compares the trimmed new and confirm entries, so "abc " and "abc" count as equal. Two empty
     * fields also match and pass. On a mismatch all three fields are cleared, including the old
     * password, so the user must retype everything.
     */
    public boolean checkValid() {
        boolean isValid = false;
        if (newPassword_edittext.getText().toString().trim().equals(confirmpassword_editext.getText().toString().trim())) {
            isValid = true;
        } else {
            Toast.makeText(ChangePasswordActivity.this, "Password Do not Match", Toast.LENGTH_SHORT).show();
            newPassword_edittext.setText("");
            confirmpassword_editext.setText("");
            old_password_edit_text.setText("");
        }
        return isValid;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
