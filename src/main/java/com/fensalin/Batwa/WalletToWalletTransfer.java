/*
 * Runs a screen that sends wallet money to another mobile number and confirms the transfer with an
 * OTP before a payment web view takes over. A tap on the send button checks the form and re-runs
 * the wallet checkbox listener, which sets orderpaytypeid and remain. Otp then posts the transfer
 * through sendMoneyToWallet while a waiting dialog shows, and a successful reply opens confirmOtp,
 * which starts WebviewPaymentActivity with the server's order data. The wallet balance is fetched
 * on create and on every resume and kept in shared preferences under "wallet_Balance", where the
 * checkbox listener reads it. A tap on the number field's right-hand icon picks a phone number
 * from the contacts and fills the field.
 */
package com.fensalin.Batwa;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.CustomViews.CustomDialog;
import com.fensalin.Batwa.Fragment.HomeFragment;
import com.fensalin.Batwa.Fragment.ProfileFragment;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletToWalletTransfer extends AppCompatActivity {
    /**
     * Serves as the request code for both the contacts permission request and the contact picker,
     * so onActivityResult matches the picker result by this value.
     */
    private static final int PICK_CONTACT = 1;
    private TextInputEditText mTransferNumber,mmTransferAmmount;
    private TextInputEditText mRemark;
    private TextInputLayout mTransferNumberLayout,mTransferMoneyLayout;
    private SharedPrefSave mPrefSave;
    private Button wallet_money_to_wallet_button;
    private String walletBalance,mBalance;
    private TextView wallet_balance_text_view_w2w;
    private CheckBox mWalletBalanceCheckBox;
    /**
     * Set only by the checkbox listener: 1 when the wallet box is unticked, 2 when the amount fits
     * in the wallet, 3 when it exceeds it. It chooses the amount sent in sendMoneyToWallet and is
     * passed on to the payment screen.
     */
    private int orderpaytypeid = 1;
    private TextView walletRemainingBalanceText;
    /**
     * For type 2 this holds the wallet left after paying; for type 3 it holds the part of the
     * amount the wallet cannot cover, which becomes the order amount.
     */
    private double remain = 0.0;
    private TextView walletBalanceText;
    private String transId;
    /**
     * This field and orderamount are filled from the server's reply object only when an OTP is
     * confirmed.
     */
    private String ordermainid;
    private String orderamount;
    /**
     * One progress dialog is shared by the send, resend and confirm steps, so every callback
     * checks isShowing before dismissing it.
     */
    private ProgressDialog pd;
    /**
     * Shown by Otp while the transfer request is in flight and dismissed by whichever transfer
     * callback runs.
     */
    CustomDialog customDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_to_wallet_transfer);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Wallet Transfer");

        mTransferNumber=(TextInputEditText)findViewById(R.id.enter_number_to_transfer);
        mmTransferAmmount=(TextInputEditText)findViewById(R.id.enter_ammount_to_transfer);
        mTransferNumberLayout=(TextInputLayout)findViewById(R.id.enter_number_to_transfer_layout);
        mTransferMoneyLayout=(TextInputLayout)findViewById(R.id.enter_ammount_to_transfer_layout);
        wallet_money_to_wallet_button=(Button)findViewById(R.id.wallet_money_to_wallet_button);
        mWalletBalanceCheckBox=(CheckBox)findViewById(R.id.wallet_rechargewallet_checkbox);
        walletRemainingBalanceText=(TextView)findViewById(R.id.wallet_wallet_remaining_balance_text_view);
        walletBalanceText=(TextView)findViewById(R.id.wallet_wallet_balance_text_view);
        wallet_balance_text_view_w2w=(TextView)findViewById(R.id.wallet_balance_text_view_w2w);




        mPrefSave=SharedPrefSave.getInstance(this);
        // The request is asynchronous and its reply updates the balance views itself; onResume
        // queues the same request again right after this.
        UpadteWalletBalance();

        walletBalanceText.setText(mBalance);

        mTransferNumberLayout.setErrorEnabled(true);
        mTransferMoneyLayout.setErrorEnabled(true);

        // Both layouts start with no message and the error area collapsed; checkValid sets
        // messages again when a check fails.
        resetError(mTransferMoneyLayout);
        resetError(mTransferNumberLayout);
        pd = new ProgressDialog(WalletToWalletTransfer.this);


        walletRemainingBalanceText.setVisibility(View.VISIBLE);
        walletRemainingBalanceText.setVisibility(View.INVISIBLE);

        // Also called directly by the send button, so the pay type and remain always match the
        // inputs at the moment of sending.
        final CompoundButton.OnCheckedChangeListener walletListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Reads the box itself rather than the isChecked argument, which gives the same
                // result when the send button calls this.
                if(mWalletBalanceCheckBox.isChecked()){
                    // If the form fails its checks while ticked, checkValid shows the error and
                    // orderpaytypeid and remain keep their previous values.
                    if(checkValid()){

                    walletRemainingBalanceText.setVisibility(View.VISIBLE);
                    String balance = mmTransferAmmount.getText().toString().trim();
                    // checkValid has already accepted the amount as a whole number from 30 to 5000
                    // before this parse runs.
                    double bal = Double.parseDouble(balance);
                    // The balance comes from shared preferences, as saved by UpadteWalletBalance
                    // or by the OTP confirm step.
                    double wall = Double.parseDouble(mPrefSave.getString("wallet_Balance"));
                    // Sets orderpaytypeid and remain for sendMoneyToWallet, on a tick and again on
                    // send. Example: amount 100, wallet 250 gives type 2, remain 150.0, shown as
                    // "₹150.0". Amount 500, wallet 200 gives type 3, remain 300.0, shown as "₹0"
                    // since the wallet is emptied.
                    if (bal > wall) {
                        remain =bal - wall;
                        Log.e("remain", "" + remain);
                        walletRemainingBalanceText.setText("Remaining Balance : ₹" + "0");

                        orderpaytypeid = 3;
                    } else if (bal == wall) {
                        remain = bal - wall;
                        Log.e("remain", "" + remain);
                        walletRemainingBalanceText.setText("Remaining Balance : ₹" + "0");

                        orderpaytypeid = 2;
                    } else {
                        Log.e("remain", "" + remain);
                        remain = wall - bal;
                        walletRemainingBalanceText.setText("Remaining Balance : ₹" + remain);
                        orderpaytypeid = 2;
                    }
                }}else{
                    // With the box unticked the wallet is not used and the entered amount is sent
                    // in full.
                    orderpaytypeid = 1;
                    walletRemainingBalanceText.setVisibility(View.INVISIBLE);
                }


            }
        };
        mWalletBalanceCheckBox.setOnCheckedChangeListener(walletListener);

        mTransferNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int DRAWABLE_RIGHT = 2;
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of getCompoundDrawables is the right-hand drawable. A touch whose
                    // screen x falls within the drawable's width from the field's right edge
                    // counts as a tap on the icon.
                    if (event.getRawX() >= (mTransferNumber.getRight() - mTransferNumber.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {

                        requestContactPermission();


                        // Returning true consumes the touch so that it opens the picker instead of
                        // moving the cursor; other touches return false and edit the field
                        // normally.
                        return true;
                    }
                }
                    return false;
            }

        });
        wallet_money_to_wallet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form is checked again at send time, because the inputs may have changed
                // since the box was ticked; the pay type and remain are worked out again for them.
                if(checkValid()){
                    walletListener.onCheckedChanged(mWalletBalanceCheckBox, mWalletBalanceCheckBox.isChecked());
                    pd.setMessage("Loading");
                    pd.show();
                    pd.setCancelable(false);
                    // Otp dismisses this progress dialog straight away and shows customDialog
                    // while the transfer request runs.
                    showOtpDialog();
                }
            }
        });


    }
    /**
     * Builds and posts the transfer request. Types 1 and 2 send the entered text, and type 3 sends
     * remain as a decimal string, e.g. amount 500 and wallet 200 send "300.0". The recipient
     * number goes as refdatadetails with order type 10.
     */
    private void sendMoneyToWallet() {
        String payAmount = "";
        if(orderpaytypeid == 1){
            payAmount = mmTransferAmmount.getText().toString().trim();
        }else if(orderpaytypeid == 2){
            payAmount = mmTransferAmmount.getText().toString().trim();
             }else{
            payAmount = "" + remain;
        }

        JSONObject json=new JSONObject();

        try {
            // The session id is stored under the preference key "message", and every request here
            // sends it the same way.
            json.put("sessid",mPrefSave.getString("message"));
            json.put("ordertypeid",10);
            json.put("orderamount",payAmount);
            json.put("refdatadetails", mTransferNumber.getText().toString().trim());
            Log.e("json", json.toString());



        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectRequest objectRequest=new JsonObjectRequest(Request.Method.POST, Urls.createwallettowallet, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                Log.e("resp", response.toString());

                String Status=response.optString("Status");
                String Message=response.optString("Message");

                // Status "0" shows the server message and closes the waiting dialog, "420" logs
                // the user out, and any other status reads the data array.
                if(Status.equals("0")){

                    Toast.makeText(getApplicationContext(),""+Message, Toast.LENGTH_LONG).show();

                    if (customDialog != null && customDialog.isShowing()) {
                        customDialog.dismiss();
                    }

                }else if(Status.equals("420")){
                    logout_fromApp();
                }
                else {




                    try {
                        JSONArray jsonArray=response.getJSONArray("data");

                        // Each entry whose status is "OK" closes the waiting dialog and opens an
                        // OTP dialog for that entry, so two OK entries would open two dialogs.
                        for (int i=0;i<jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);

                            if (jsonObject.optString("status").equals("OK")) {
                                if (customDialog != null && customDialog.isShowing()) {
                                    customDialog.dismiss();
                                }
                              confirmOtp(jsonObject);
                            }else{

                                Toast.makeText(getApplicationContext(),"Something went wrong!", Toast.LENGTH_SHORT).show();

                                if (customDialog != null && customDialog.isShowing()) {
                                    customDialog.dismiss();
                                }
                                if (pd != null && pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }





            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (customDialog != null && customDialog.isShowing()) {
                    customDialog.dismiss();
                }
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

            }
        });
        // Zero retries means Volley sends the transfer request once and does not resend it after a
        // failure.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(0,0,0f));
        // The tag "get_number_property" is shared with the balance and resend requests in this
        // screen.
        MyApplication.getInstance().addToRequestQueue(objectRequest,"get_number_property");

    }







    /**
     * Only delegates to Otp, which both sends the transfer and shows the waiting dialog.
     */
    public void showOtpDialog(){

                Otp();


    }
    /**
     * Shows a non-cancelable OTP dialog for one server reply object. Confirm needs non-empty text,
     * then saves the reply's wallet amount and starts the payment screen with the session, pay
     * type, order id, order amount and OTP. Close dismisses the dialog and finishes this screen.
     */
    private void confirmOtp(final JSONObject mjo) throws JSONException {


        View confirmDialog = LayoutInflater.from(this).inflate(R.layout.otp_dialog, null);
        AppCompatButton buttonConfirm = (AppCompatButton) confirmDialog.findViewById(R.id.buttonConfirm);
        final EditText editTextConfirmOtp = (EditText) confirmDialog.findViewById(R.id.editTextOtp);
        TextView tx_resend_otp = (TextView) confirmDialog.findViewById(R.id.txt_resend_otp);
        TextView txt_close = (TextView) confirmDialog.findViewById(R.id.txt_close);

        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setCancelable(false);


        alert.setView(confirmDialog);
        final android.app.AlertDialog alertDialog = alert.create();
        alertDialog.show();
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               if(!editTextConfirmOtp.getText().toString().equals("")){

                   String walletAmount = mjo.optString("walletamount");
                   ordermainid = mjo.optString("ordermainid");
                   orderamount = mjo.optString("orderamount");
                   // The checkbox listener reads the next balance from this saved value.
                   mPrefSave.setString("wallet_Balance", walletAmount);
                   Log.e("orderamount",""+walletAmount+"  "+orderamount+"  "+ordermainid);
                   Intent intent = new Intent(WalletToWalletTransfer.this, WebviewPaymentActivity.class);
                   intent.putExtra("sessid", mPrefSave.getString("message"));
                   // The pay type goes as a string extra, not an int.
                   intent.putExtra("orderpaytypeid", "" + orderpaytypeid);
                   intent.putExtra("ordermainid", ordermainid);
                   intent.putExtra("orderamount", orderamount);
                   intent.putExtra("otp", editTextConfirmOtp.getText().toString());
                   // The OTP dialog is not dismissed here, so it is still open if the user comes
                   // back to this screen.
                   startActivity(intent);
               }else{
                   Toast.makeText(getApplicationContext(),"Enter OTP",Toast.LENGTH_SHORT).show();
               }

            }
        });
        txt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });
        tx_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The toast below is shown as soon as the request is queued, before any reply;
                // resendOtp shows the server's message afterwards.
                pd.setMessage("Loading");
                pd.show();
                resendOtp();
                Toast.makeText(getApplicationContext(),"OTP sent",Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Closes the progress dialog, queues the transfer and then shows customDialog. Volley delivers
     * replies on the main thread after this method returns, so the dialog is up before a callback
     * can dismiss it.
     */
    private void Otp() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        sendMoneyToWallet();

        try{
            customDialog = new CustomDialog(this);
            customDialog.setCancelable(false);
            if (customDialog != null) {
                customDialog.show();
            }

        }catch (Exception e){
            e.printStackTrace();
        }


    }



    /**
     * Asks the server to resend the OTP to the user's own number, stored under "UserNumber". The
     * reply's Message is shown whatever its Status; a failure shows a generic toast.
     */
    private void resendOtp() {

        JSONObject jsonBalance=new JSONObject();

        try {
            jsonBalance.put("sessid",mPrefSave.getString("message"));
            jsonBalance.put("contact",mPrefSave.getString("UserNumber"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Urls.resedotp , jsonBalance, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                String Status=response.optString("Status");
                String Message=response.optString("Message");



                Toast.makeText(getApplicationContext(), ""+Message, Toast.LENGTH_SHORT).show();







            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }

                Toast.makeText(getApplicationContext(),"Something went wrong", Toast.LENGTH_SHORT).show();

            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get_number_property");

    }


    private void requestContactPermission() {

            String[] permission_list ={
                            Manifest.permission.READ_CONTACTS

                    };


            int hasPermission = ContextCompat.checkSelfPermission(getApplicationContext()
                    , Manifest.permission.READ_CONTACTS);

            // Without the permission, this tap only asks for it; the picker opens on a later tap
            // once it has been granted.
            if(hasPermission != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, permission_list, PICK_CONTACT);
            }else{
                // let the user pick a phone number from the contacts
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

                startActivityForResult(contactPickerIntent, PICK_CONTACT);
            }







    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only the contact picker's request code is handled; other codes fall through untouched.
        switch (reqCode) {

            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {

                    // The picked row's URI ends in its phone _ID, and the query below uses that id
                    // to read the number column.
                    Uri contactData = data.getData();
                    String lastPathSegment = contactData
                            .getLastPathSegment();
                    // query the contact database with the correct column
                    Cursor c = getApplicationContext()
                            .getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Phone._ID + "=?",
                                    new String[] { lastPathSegment }, null);

                    // get the index of the data column of type
                    // CommonDataKinds.Phone.NUMBER
                    int phoneIdx = c
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);

                    // use the row only when exactly one phone matched
                    if (c.getCount() == 1 && c.moveToFirst()) {

                            // The branches below are exclusive. "+91 98765 43210" takes the first
                            // branch and becomes "9876543210", while "9876543210" with no prefix,
                            // spaces or hyphens is kept as it is.
                            String cNumber = c.getString(phoneIdx);
                            String changedText = "";
                            Character abc = cNumber.charAt(0);
                               boolean checckk = abc.equals('0');

                            if(cNumber.contains("+91 ") && cNumber.contains(" ")){
                                changedText = cNumber.replace("+91 ", "").replace(" ", "");
                                Log.e("abc", changedText+"   hiii");
                            }else if(cNumber.contains("+91"))
                            {
                                changedText=cNumber.replace("+91","");
                                Log.e("abc", changedText+"   hiii  ad");
                            }else if(cNumber.contains(" ")){
                                changedText=cNumber.replace(" ","");
                                Log.e("abc", changedText+"   hiii dfgg");
                            }else if(cNumber.contains("-")){
                                changedText=cNumber.replace("-","");
                                Log.e("abc", changedText+"   hiii   pgo");
                            }else {

                                changedText=cNumber;
                                Log.e("abc", changedText+"   hiii  kmn");
                            }

                            // When the raw number starts with '0', the branch result is replaced
                            // by the raw number minus its first character, e.g. "09876543210"
                            // becomes "9876543210".
                            if (checckk) {
                                changedText = cNumber.substring(1);
                                Log.e("abc", changedText+"   hiii bjkb");
                            }
                            if(changedText.contains(" ")){
                                changedText=changedText.replace(" ","");
                                Log.e("abc", changedText+"   hiii bjkbasf");


                            }
                             // At most 10 characters are kept, the exact length checkValid
                             // accepts, and the cursor is put after the last one.
                             if(changedText.length() >= 10){

                                 mTransferNumber.setText(changedText.substring(0,10));
                                 mTransferNumber.setSelection(changedText.substring(0,10).length());

                             }else {

                                 mTransferNumber.setText(changedText);
                                 mTransferNumber.setSelection(changedText.length());
                             }

                    }
                    // Closed on every path that reaches this point, whether or not a single row
                    // matched.
                    c.close();
                }
                break;
        }
    }


    /**
     * Fetches the balance for the current session. Each entry in the reply overwrites the stored
     * balance and updates this screen and the static balance views of the home and profile
     * fragments, so the last entry wins. Errors are ignored and the previous balance stays.
     */
    private void UpadteWalletBalance() {

        JSONObject jsonBalance=new JSONObject();

        try {
            jsonBalance.put("sessid",mPrefSave.getString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Urls.get_wallet_balance, jsonBalance, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray jsonArray=response.getJSONArray("data");

                    for (int i=0;i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);

                         walletBalance = jsonObject.optString("walletamount");
                        mBalance=walletBalance;
                        mPrefSave.setString("wallet_Balance",walletBalance);
                        wallet_balance_text_view_w2w.setText("Wallet Balance: ₹" + walletBalance);
                        HomeFragment.walletBalanceTextView.setText("Wallet Balance: ₹" + walletBalance);
                        ProfileFragment.user_profile_walet_balance_text.setText("₹"+walletBalance);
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get_number_property");

    }
    /**
     * Checks stop at the first failure: number empty, number length not 10, amount empty, amount
     * exactly "0", below 30, above 5000. The first four set a field error and move focus; the
     * range checks only show a toast. Both bounds are inclusive, so "30" and "5000" pass while
     * "25" and "5001" fail.
     */
    private boolean checkValid() {

        boolean valid = false;

        if(mTransferNumber.getText().toString().isEmpty()){
            mTransferNumberLayout.setError(Html.fromHtml("<font color='red'>Please enter the Mobile.</font>"));
            mTransferNumber.requestFocus();

        } else{ resetError(mTransferNumberLayout);
            if(mTransferNumber.getText().toString().length()!=10 ){
                mTransferNumberLayout.setError(Html.fromHtml("<font color='red'>Please enter valid Mobile.</font>"));
                mTransferNumber.requestFocus();

            } else{ resetError(mTransferNumberLayout);
                if(mmTransferAmmount.getText().toString().isEmpty() ){
                    mTransferMoneyLayout.setError(Html.fromHtml("<font color='red'>Please enter Amount</font>"));
                    mmTransferAmmount.requestFocus();

                } else{ resetError(mTransferMoneyLayout);

                    // Only the exact text "0" is caught here; "00" goes on to the range check and
                    // fails the minimum.
                    if(mmTransferAmmount.getText().toString().equals("0")){
                        mTransferMoneyLayout.setError(Html.fromHtml("<font color='red'>Please enter Amount more than 0</font>"));
                        mmTransferAmmount.requestFocus();
                    }else{
                        resetError(mTransferMoneyLayout);
                        if(Integer.parseInt(mmTransferAmmount.getText().toString())<30){
                            Toast.makeText(getApplicationContext(),"Minimum transfer amount is ₹30",Toast.LENGTH_LONG).show();

                        }else{

                        if(Integer.parseInt(mmTransferAmmount.getText().toString())>5000){

                            Toast.makeText(getApplicationContext(),"Maximum transfer amount is ₹5000",Toast.LENGTH_LONG).show();
                        }
                        else{
                            valid = true;}}}


                }



            }

      }

        return valid;

    }
    /**
     * Clears the message and collapses the error area; setting a non-null error later turns it
     * back on.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }
    @Override
    public void onResume() {
        super.onResume();   // Always call the superclass method first
        // Runs on every return to this screen, e.g. after the payment screen closes, so the stored
        // balance is fresh before the next transfer.
        UpadteWalletBalance();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Ends the server session. Any reply opens the login screen, removes the session and user keys
     * from preferences and closes this screen; a failed request leaves everything as it was.
     */
    private void logout_fromApp(){


        JSONObject jsonLog=new JSONObject();

        try {
            jsonLog.put("sessid",mPrefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest
                (Request.Method.POST, Urls.logout_session,jsonLog, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {


                        String Status=response.optString("Status");
                        String Message=response.optString("Message");
                        Intent intents = new Intent(WalletToWalletTransfer.this,LoginActivity.class);
                        startActivity(intents);
                        mPrefSave.removesharedpreferences("message");
                        mPrefSave.removesharedpreferences("status");
                        mPrefSave.removesharedpreferences("UserName");
                        mPrefSave.removesharedpreferences("UserEmail");
                        mPrefSave.removesharedpreferences("UserNumber");
                        finish();


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get");


    }
}
