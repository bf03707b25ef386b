/*
 * Collects a bank recipient's IFSC code, account number, holder name and mobile number, checks
 * them field by field, then POSTs them as JSON with a stored session value through a Volley
 * request. A reply with Status "1" carries the new recipient id in its Message, which is passed
 * with the entered details to TransferAmountActivity before this screen closes. A reply with
 * Status "0" shows that Message as a toast. A non-cancelable progress dialog is shown before each
 * request and dismissed in both the success and error callbacks.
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

public class BankTransferActivity extends AppCompatActivity {

    private TextInputEditText mIfscCode;
    private TextInputEditText mAccountNumber;
    private TextInputEditText mAcountHolderName;
    private TextInputEditText mEnterMobileNumber;
    private Button mSendMoneyToBank;
    private TextInputLayout mIfscCodeLayout;
    private TextInputLayout mAccountNumberLayout;
    private TextInputLayout mAcountHolderNameLayout;
    private TextInputLayout mEnterMobileNumberLayout;
    private TextInputEditText mRemark;
    private TextInputLayout mRemarkLayout;
    private SharedPrefSave mPrefSave;
    private ProgressDialog pd;
    /**
     * Holds the Message of the last reply, set for any status, so it is either the recipient id or
     * the server's error text.
     */
    private String benifecay_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_bank_transfer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        toolbar.setTitle("Add New Recipient");


        // One dialog is created here and reused for every send attempt.
        pd = new ProgressDialog(this);
        mSendMoneyToBank = findViewById(R.id.send_money_from_wallet);

        mIfscCode = findViewById(R.id.bank_ifsc_input_text);
        mAccountNumber = findViewById(R.id.number_acc_input_text);
        mAcountHolderName = findViewById(R.id.holder_name_input_text);
        mEnterMobileNumber = findViewById(R.id.holder_mobile_input_text);
        mIfscCodeLayout = findViewById(R.id.bank_ifsc_input_layout);
        mAccountNumberLayout = findViewById(R.id.number_acc_input_layout);
        mAcountHolderNameLayout = findViewById(R.id.holder_name_input_layout);
        mEnterMobileNumberLayout = findViewById(R.id.holder_mobile_input_layout);

        //shared prefrence
        mPrefSave = SharedPrefSave.getInstance(this);


        mSendMoneyToBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown only after validation passes, because only the request
                // callbacks dismiss it.
                if (checkValid()) {
                    pd.setMessage("Loading");
                    // Non-cancelable so the user cannot leave the waiting state before a callback
                    // runs.
                    pd.setCancelable(false);
                    pd.show();
                    addBenificerytoBank();
                }
            }
        });

    }

    /**
     * Checks fields in screen order and stops at the first failure, setting its error and focusing
     * it. Fields that passed have their errors cleared, and later fields keep whatever error they
     * had. For example, with IFSC filled and account empty, the IFSC error clears, the account
     * error is set and false is returned.
     */
    private boolean checkValid() {
        boolean isValid = false;

        if (mIfscCode.getText().toString().isEmpty()) {
            mIfscCodeLayout.setError("Please enter your IFSC Code.");
            mIfscCode.requestFocus();
        } else {
            resetError(mIfscCodeLayout);
            if (mAccountNumber.getText().toString().isEmpty()) {
                mAccountNumberLayout.setError("Please enter your Account Number.");
                mAccountNumber.requestFocus();
            } else {

                resetError(mAccountNumberLayout);
                if (mAcountHolderName.getText().toString().isEmpty()) {
                    mAcountHolderNameLayout.setError("Please enter your Name .");
                    mAcountHolderName.requestFocus();
                } else {
                    resetError(mAcountHolderNameLayout);
                    if (mEnterMobileNumber.getText().toString().isEmpty()) {
                        mEnterMobileNumberLayout.setError("Please enter your Mobile.");
                        mEnterMobileNumber.requestFocus();
                    } else {
                        resetError(mEnterMobileNumberLayout);
                        // Only the character count is checked: 9 characters fails, 10 passes.
                        if (mEnterMobileNumber.getText().toString().length() != 10) {
                            mEnterMobileNumberLayout.setError("Please enter valid mobile number.");
                            mEnterMobileNumber.requestFocus();
                        } else {
                            resetError(mEnterMobileNumberLayout);
                            isValid = true;
                        }
                    }
                }

            }
        }
        return isValid;
    }

    /**
     * Clearing the text and then disabling the error also removes the space the layout reserves
     * for the message.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    private void addBenificerytoBank() {
        JSONObject jsonADD = new JSONObject();
        try {

            // The session value is read from the preference key "message". If a put throws, the
            // trace is printed and the request is still sent with whatever keys were added.
            jsonADD.put("sessid", mPrefSave.getString("message"));
            jsonADD.put("recipientname", mAcountHolderName.getText().toString().trim());
            jsonADD.put("recipientAc", mAccountNumber.getText().toString().trim());
            jsonADD.put("recipientifsc", mIfscCode.getText().toString().trim());
            jsonADD.put("recipientmobile", mEnterMobileNumber.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Volley delivers both callbacks on the main thread, so they can touch views and the
        // dialog directly.
        JsonObjectRequest jsonObjectRequestadd = new JsonObjectRequest(Request.Method.POST, Urls.add_benifeciry, jsonADD, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();

                Log.e("response AADD", response.toString());
                // optString yields an empty string for a missing key, so neither branch below runs
                // and only the dialog is dismissed.
                String Status = response.optString("Status");
                benifecay_id = response.optString("Message");
                if (Status.equals("1")) {
                    Intent i = new Intent(BankTransferActivity.this, TransferAmountActivity.class);
                    // Details are re-read from the fields and trimmed the same way as in the
                    // request.
                    i.putExtra("name", mAcountHolderName.getText().toString().trim());
                    i.putExtra("accountnumber", mAccountNumber.getText().toString().trim());
                    i.putExtra("ifsccode", mIfscCode.getText().toString().trim());
                    i.putExtra("mobile", mEnterMobileNumber.getText().toString().trim());
                    i.putExtra("beniid", benifecay_id);
                    startActivity(i);
                    // Finishing removes this screen from the back stack, so going back from the
                    // transfer screen skips it.
                    finish();
                } else if (Status.equals("0")) {
                    // Concatenating with an empty string turns the Message value into a String for
                    // the toast.
                    Toast.makeText(BankTransferActivity.this, "" + benifecay_id, Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No message is shown on a network or server error. The entered fields stay so the
                // user can tap send again.
                pd.dismiss();
            }
        });
        // Sent through the app-wide request queue, tagged with a fixed string.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestadd, "get_number_property");
    }

}
