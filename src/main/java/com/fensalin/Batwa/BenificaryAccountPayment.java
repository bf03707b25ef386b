/*
 * Lets the user send a typed amount plus a fee to a bank beneficiary whose account number, holder
 * name, IFSC code and id arrive as intent extras. As the amount changes, a text watcher works out
 * a 2.997 percent fee for amounts from 100 to 5000 and shows the fee and rounded total. It also
 * reruns the wallet checkbox handler, which compares that total with the cached wallet balance to
 * pick the pay type. The send button validates the amount and posts the total and fee as an order.
 * An OK reply caches the new wallet balance and opens the payment web view with the order id,
 * amount and pay type.
 */
package com.fensalin.Batwa;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Fragment.HomeFragment;
import com.fensalin.Batwa.Fragment.ProfileFragment;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenificaryAccountPayment extends AppCompatActivity {
    private TextInputLayout beni_holder_amount_input_layout;
    private TextInputEditText amount_editText, account_number_edittext, acountholname_edittext, remark_editText, accifsc_edittext;
    private TextView mSendMoneyToBank, walletBalanceTextView, remainingWalletBalanceText, txt_fee, txt_netAmt;
    private CheckBox msendMoneyFromWallet;
    /**
     * Beneficiary details read from the intent extras in onCreate and shown in the account fields.
     */
    private String accountnumber, accountname, ifsccode;
    private SharedPrefSave mPrefSave;
    /**
     * ordermainid and orderamount are filled from an OK order reply and passed on to the payment
     * screen; benificery_id is posted as refdatadetails.
     */
    private String walletAmount, ordermainid, orderamount, transId, benificery_id;
    /**
     * Whole-rupee amount parsed by checkValid.
     */
    private int amounttt;
    /**
     * Pay type handed to the payment screen: 1 with the wallet box unticked, 2 when the wallet
     * covers the total, 3 when it falls short. Starting at 1 means an untouched box sends type 1.
     */
    private int orderpaytypeid = 1;
    private ProgressDialog pd;
    /**
     * roundtotalAmt is amount plus fee rounded to two places and is what gets posted; it stays 0
     * until an amount from 100 to 5000 is typed. tax keeps the unrounded fee, and remain is the
     * wallet shortfall or leftover set by the checkbox handler.
     */
    double roundtotalAmt = 0, tax = 0, remain = 1;
    private LinearLayout layout_tax;

    /**
     * Binds the views, prefills account number, holder name and IFSC from the extras, shows the
     * cached wallet balance and attaches the amount watcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benificary_account_payment);

        layout_tax = findViewById(R.id.layout_tax);
        txt_netAmt = findViewById(R.id.txt_netAmt);
        txt_fee = findViewById(R.id.txt_fee);

        //////////// Add Toolbar///////////
        Toolbar toolbar = findViewById(R.id.toolbar_beni_detail_pay);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Transfer to Bank");
        ////////////////////////////////////
        accountnumber = getIntent().getStringExtra("accountnumber");
        accountname = getIntent().getStringExtra("accountname");
        ifsccode = getIntent().getStringExtra("ifsccode");
        benificery_id = getIntent().getStringExtra("benificeryId");

        pd = new ProgressDialog(this);
        beni_holder_amount_input_layout = findViewById(R.id.beni_holder_amount_input_layout);
        amount_editText = findViewById(R.id.beni_holder_amount_input_text);
        account_number_edittext = findViewById(R.id.beni_number_acc_input_text);
        remark_editText = findViewById(R.id.beni_remark_input_text);
        acountholname_edittext = findViewById(R.id.beni_holder_name_input_text);
        accifsc_edittext = findViewById(R.id.ifsc_code);

        //////////////Send Money To Bank Ids///////////////////
        mSendMoneyToBank = findViewById(R.id.beni_send_money_from_wallet);
        msendMoneyFromWallet = findViewById(R.id.beni_transfer_rechargewallet_checkbox);
        walletBalanceTextView = findViewById(R.id.beni_trans_wallet_balance_text_view);
        remainingWalletBalanceText = findViewById(R.id.beni_trans_wallet_remaining_balance_text_view);

        account_number_edittext.setText(accountnumber);
        acountholname_edittext.setText(accountname);
        accifsc_edittext.setText(ifsccode);

        mPrefSave = SharedPrefSave.getInstance(this);
        // The balance is read from the preferences cache under wallet_Balance, the same key the
        // checkbox handler parses and an OK order reply overwrites.
        walletBalanceTextView.setText("₹" + mPrefSave.getString("wallet_Balance"));
        amount_editText.addTextChangedListener(mTextWatcher);

        mSendMoneyToBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent when checkValid fails. The request answers later on Volley's
                // queue, so the dialog shown after the call is still up when either listener
                // dismisses it.
                if (checkValid()) {
                    sendMoneyToBAnk();
                    pd.setMessage("Loading");
                    pd.show();
                }
            }
        });
    }

    /**
     * Keeps the fee row, total, wallet checkbox and pay type in step with every edit of the amount
     * field.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The body runs only when the changed text hashes the same as the amount field's
            // current text.
            if (amount_editText.getText().hashCode() == s.hashCode()) {
                // Under three characters (below 100 in whole rupees) the wallet box is unticked
                // and disabled. From three characters up the text is parsed as a double.
                if (s.length() >= 3) {
                    msendMoneyFromWallet.setEnabled(true);
                    double amnt = Double.parseDouble(amount_editText.getText().toString());

                    // Worked case: 1000 gives tax 0.02997 × 1000 = 29.97, a shown fee of 29.97 and
                    // a total of 1029.97, each rounded with Math.round(x × 100) / 100.
                    if (amnt>=100 && amnt<=5000) {
                        tax = 0.02997 * amnt;
                        double roundTax = Math.round(tax * 100.0) / 100.0;

                        double totalAmt = amnt+ tax;
                        roundtotalAmt = Math.round(totalAmt * 100.0) / 100.0;

                        layout_tax.setVisibility(View.VISIBLE);
                        txt_fee.setText("+ "+roundTax);
                        txt_netAmt.setText("= "+roundtotalAmt);
                    }else{
                        // Reached for amounts over 5000, or for texts of three or more characters
                        // below 100 such as 099 or 50.5.
                        msendMoneyFromWallet.setEnabled(false);
                        layout_tax.setVisibility(View.GONE);
                        // Clearing the field fires this watcher again with empty text. That pass
                        // skips the fee branch, unticks the box and resets the error.
                        amount_editText.setText("");
                        txt_netAmt.setText("");
                        txt_fee.setText("");
                        Toast.makeText(getApplicationContext(),"Please enter amount between 100 to 5000",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    msendMoneyFromWallet.setChecked(false);
                    msendMoneyFromWallet.setEnabled(false);
                }
                // The pay type and remain follow the total, also when the box was just unticked.
                checkbox_clicked_add_benificary_payment(msendMoneyFromWallet);
                resetError(beni_holder_amount_input_layout);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after onTextChanged and sets the fee row's visibility again from the text
            // length alone.
            if(s.length()<3){
                layout_tax.setVisibility(View.GONE);
            }else{
                layout_tax.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Checkbox click handler. It picks the payment type from the rounded total and the cached
     * wallet balance. The amount watcher runs it again on every edit of the amount.
     */
    public void checkbox_clicked_add_benificary_payment(View view) {
        // Any exception, such as a cached balance that does not parse as a number, is swallowed
        // and leaves orderpaytypeid, remain and the remaining-balance text as they were.
        try {
            if (msendMoneyFromWallet.isChecked()) {
                remainingWalletBalanceText.setVisibility(View.VISIBLE);
                double bal = roundtotalAmt;
                double wall = Double.parseDouble(mPrefSave.getString("wallet_Balance"));
                // Worked case with total 1029.97: a wallet of 500 gives remain 529.97 (the
                // shortfall), shows ₹0 and sets type 3. A wallet of 2000 gives remain of about
                // 970.03, shows it as the leftover and sets type 2.
                if (bal > wall) {
                    remain = bal - wall;
                    Log.e("remain", remain + "");
                    // When the total exceeds the wallet, remain holds the part the wallet cannot
                    // cover, while the text shows the wallet fully used.
                    remainingWalletBalanceText.setText("Remaining Balance : ₹0");

                    orderpaytypeid = 3;
                } else if (bal == wall) {
                    remain = bal - wall;
                    Log.e("remain", remain + "");
                    remainingWalletBalanceText.setText("Remaining Balance : ₹0");

                    orderpaytypeid = 2;
                } else {
                    Log.e("remain", remain + "");
                    remain = wall - bal;
                    remainingWalletBalanceText.setText("Remaining Balance : ₹" + remain);

                    orderpaytypeid = 2;
                }
            } else {
                // Unticked means type 1 and a hidden remaining-balance line; remain keeps its last
                // value.
                orderpaytypeid = 1;
                remainingWalletBalanceText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Checks the text in order: empty, exactly "0", below 200, above 5000. The first rule that
     * fails sets its red error, focuses the field and returns false, and passing stores the value
     * in amounttt. Example: 150 gets a fee from the watcher but fails here with the 200 message,
     * while 200 and 5000 both pass.
     */
    private boolean checkValid() {
        boolean ok = false;
        if (amount_editText.getText().toString().isEmpty()) {
            beni_holder_amount_input_layout.setError(Html.fromHtml("<font color='red'>Please enter Amount</font>"));
            amount_editText.requestFocus();
        } else {
            resetError(beni_holder_amount_input_layout);
            String af = amount_editText.getText().toString().trim();
            // Integer.parseInt throws NumberFormatException for text such as 1000.5, before any
            // range check runs.
            amounttt = Integer.parseInt(af);
            // Compares the untrimmed text with "0"; a text of 00 parses to 0 and is caught by the
            // below-200 branch instead.
            if (amount_editText.getText().toString().equals("0")) {
                beni_holder_amount_input_layout.setError(Html.fromHtml("<font color='red'>Please enter Amount more than ₹0</font>"));
                amount_editText.requestFocus();
            } else if (amounttt < 200) {
                beni_holder_amount_input_layout.setError(Html.fromHtml("<font color='red'>Amount should be more than ₹200</font>"));
                amount_editText.requestFocus();
            } else if (amounttt > 5000) {
                beni_holder_amount_input_layout.setError(Html.fromHtml("<font color='red'>Amount should be less than ₹5000</font>"));
                amount_editText.requestFocus();
            } else {
                resetError(beni_holder_amount_input_layout);
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Clears the message and turns error display off. The watcher calls it on every amount edit,
     * and checkValid calls it both before and after its range checks.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    /**
     * Posts the order: the cached session id, order type 11, the beneficiary id as refdatadetails,
     * the rounded total as a string and the unrounded fee in the double's full string form. For
     * 1000 the total is 1029.97.
     */
    private void sendMoneyToBAnk() {
        double payAmount = roundtotalAmt;

        JSONObject jsonid = new JSONObject();
        try {
            jsonid.put("sessid", mPrefSave.getString("message"));
            jsonid.put("ordertypeid", 11);
            jsonid.put("refdatadetails", benificery_id); //here ref ID
            jsonid.put("orderamount", payAmount+"");
            jsonid.put("fee",""+tax);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.create_eko_send_money, jsonid,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any reply closes the dialog before the data array is read.
                        pd.dismiss();
                        Log.e("resp uni", response.toString());
                        try {
                            // Each item is checked for status OK. An OK item caches its
                            // walletamount as the wallet balance, opens the payment web view and
                            // finishes this screen; any other item shows a retry toast. A reply
                            // without data throws JSONException, which is only printed.
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                if (jsonObject.optString("status").equals("OK")) {
                                    walletAmount = jsonObject.optString("walletamount");
                                    ordermainid = jsonObject.optString("ordermainid");
                                    orderamount = jsonObject.optString("orderamount");
                                    mPrefSave.setString("wallet_Balance", walletAmount);
                                    Log.e("orderamount", walletAmount + "  " + orderamount + "  " + ordermainid);

                                    Intent i1 = new Intent(BenificaryAccountPayment.this, WebviewPaymentActivity.class);
                                    i1.putExtra("sessid", mPrefSave.getString("message"));
                                    // The type comes from the checkbox handler, which the amount
                                    // watcher runs on every edit, or 1 if the box is unticked.
                                    i1.putExtra("orderpaytypeid", ""+orderpaytypeid);
                                    i1.putExtra("ordermainid", ordermainid);
                                    i1.putExtra("orderamount", orderamount);
                                    startActivity(i1);
                                    finish();

                                } else {
                                    Toast.makeText(BenificaryAccountPayment.this, "Try Again Later", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and error responses both end here, with no retry.
                pd.dismiss();
                Toast.makeText(BenificaryAccountPayment.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // A 30 second timeout; zero retries means the order POST is sent only once.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        jsonObjectRequest.setRetryPolicy(policy);
        // Queued under the tag get_number_property, the same tag both files use for their
        // requests.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");

    }

    private void createPayUTransactionId(int oderpaytypeid) {
        double payAmount = roundtotalAmt;
        JSONObject jsonObjPay = new JSONObject();
        try {
            jsonObjPay.put("sessid", mPrefSave.getString("message"));
            jsonObjPay.put("orderpaytypeid", oderpaytypeid);
            jsonObjPay.put("ordermainid", ordermainid);
            jsonObjPay.put("orderamount", payAmount+"");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ordermainid", ordermainid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.order_pay_type, jsonObjPay, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("responce trans", response.toString());
                Log.e("urls pay", Urls.order_pay_type);
                @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                if (orderpaytypeid == 2) {
                    String Status = response.optString("Status");
                    String messageRevert = response.optString("Message");
                    if (Status.equals("1")) {

                        UpadteWalletBalance();
                        Toast.makeText(BenificaryAccountPayment.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(BenificaryAccountPayment.this, MainActivity.class);
                        i.putExtra("number", "" + orderamount);
                        i.putExtra("dateAndTime", currentDateandTime);
                        i.putExtra("ordertype", "2");
                        i.putExtra("ordermainid", ordermainid);
                        startActivity(i);
                        finish();
                    } else {
                        UpadteWalletBalance();
                        finish();
                        Toast.makeText(BenificaryAccountPayment.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            transId = jsonObject.optString("txtiddetails");
                            orderamount = jsonObject.optString("orderamount");
                            Log.e("orderpaytypeid", "" + oderpaytypeid);
                            Intent i1 = new Intent(BenificaryAccountPayment.this, WebviewPaymentActivity.class);
                            i1.putExtra("sessid", mPrefSave.getString("message"));
                            i1.putExtra("orderpaytypeid", 1);
                            i1.putExtra("ordermainid", ordermainid);
                            i1.putExtra("orderamount", orderamount);
                            startActivity(i1);
                            finish();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(BenificaryAccountPayment.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        jsonObjectRequest.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    private void UpadteWalletBalance() {
        JSONObject jsonBalance = new JSONObject();
        try {
            jsonBalance.put("sessid", mPrefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.get_wallet_balance, jsonBalance, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String walletBalanceText = jsonObject.optString("walletamount");
                        mPrefSave.setString("wallet_Balance", walletBalanceText);
                        HomeFragment.walletBalanceTextView.setText("Wallet Balance: ₹"+walletBalanceText);
                        ProfileFragment.user_profile_walet_balance_text.setText("₹"+walletBalanceText);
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

}
