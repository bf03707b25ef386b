/*
 * Sends money from the wallet to a bank beneficiary whose details arrive as Intent extras and
 * prefill the form. The user enters an amount between ₹200 and ₹5000 and can tick the wallet
 * checkbox; checkbox_clicked_transfer compares the amount with the cached wallet balance and sets
 * orderpaytypeid and remain. On submit, sendMoneyToBank creates an order. Its reply gives
 * ordermainid, and createPayUTransactionId then posts the pay type. For pay type 2 the reply ends
 * the flow, refreshes the balance and opens MainActivity; any other pay type opens the PayU
 * payment screen with the returned transaction id. A non-cancellable progress dialog covers the
 * two requests.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Fragment.HomeFragment;
import com.fensalin.Batwa.Fragment.ProfileFragment;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.PayUPaymentActivity;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;
import com.fensalin.Batwa.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferAmountActivity extends AppCompatActivity {

    private TextInputEditText name_transfer, mobile_transfer, ifcs_transfer, acount_number_transfer, remark_transfer, amount_transfer;

    private TextInputLayout name_transfer_layout, mobile_transfer_layout, ifcs_transfer_layout, acount_number_transfer_layout, remark_transfer_layout, amount_transfer_layout;

    private Button transfer_to_bank_button;


    /**
     * Filled from the launching Intent in onCreate; beniid is sent as refdatadetails when the
     * order is created.
     */
    private String aacountnumber, mobilenumber, name, bankifsc, beniid, transId;

    private CheckBox walletChecked;

    private TextView walletrRmainBalance, walletBalance;

    private SharedPrefSave mPrefSave;

    /**
     * 1 means the wallet is not used, 2 means the wallet covers the whole amount, and 3 means the
     * wallet is short. Only checkbox_clicked_transfer changes it, and both requests read it.
     */
    private int orderpaytypeid = 1;
    private String walletBalanceText;

    /**
     * Whole-rupee amount parsed on submit and passed to checkValid; an empty field gives 0.
     */
    int amounttt = 1;
    private String ordermainid, orderamount;
    /**
     * With pay type 3 this is the part of the amount above the wallet balance and is sent as the
     * order amount. With pay type 2 it is the wallet balance left after the transfer and is only
     * displayed.
     */
    private double remain = 0;
    /**
     * Shown after a valid submit. It is dismissed on the paths that end the flow: a failed order,
     * an order reply without an OK entry, and the pay-type reply or its error.
     */
    private ProgressDialog pd;

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //Called before text was changed
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (mobile_transfer.getText().hashCode() == s.hashCode()) {
                if (s.length() == 10) {
                    Utils.hideKeybaord(TransferAmountActivity.this, mobile_transfer);
                }
                resetError(mobile_transfer_layout);
            } else if (amount_transfer.getText().hashCode() == s.hashCode()) {
                // The wallet checkbox becomes usable once a positive whole amount has been typed,
                // and is unticked and disabled again when the amount is cleared.
                if (s.length() > 0 && Integer.parseInt(s.toString()) > 0) {
                    walletChecked.setEnabled(true);
                } else {
                    // The box is unticked before checkbox_clicked_transfer runs, so the checked
                    // branch never tries to parse an empty amount.
                    walletChecked.setChecked(false);
                    walletChecked.setEnabled(false);
                }
                // The pay type and remain follow the amount, also when the box was just unticked.
                checkbox_clicked_transfer(walletChecked);
                resetError(amount_transfer_layout);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            //Called after text was changed
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_amount);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_transfer);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Transfer To Bank");

        name_transfer = (TextInputEditText) findViewById(R.id.holder_name_input_text_transfer);
        name_transfer_layout = (TextInputLayout) findViewById(R.id.holder_name_input_layout_transfer);
        mobile_transfer = (TextInputEditText) findViewById(R.id.holder_mobile_input_text_transfer);
        mobile_transfer_layout = (TextInputLayout) findViewById(R.id.holder_mobile_input_layout_transfer);
        ifcs_transfer = (TextInputEditText) findViewById(R.id.bank_ifsc_input_text_transfer);
        ifcs_transfer_layout = (TextInputLayout) findViewById(R.id.bank_ifsc_input_layout_transfer);

        acount_number_transfer_layout = (TextInputLayout) findViewById(R.id.number_acc_input_layout_transfer);
        acount_number_transfer = (TextInputEditText) findViewById(R.id.number_acc_input_text_transfer);
        remark_transfer = (TextInputEditText) findViewById(R.id.remark_input_text_transfer);
        remark_transfer_layout = (TextInputLayout) findViewById(R.id.remark_input_layout_transfer);
        amount_transfer = (TextInputEditText) findViewById(R.id.amount_input_text_transfer);
        amount_transfer_layout = (TextInputLayout) findViewById(R.id.amount_input_layout_transfer);

        transfer_to_bank_button = (Button) findViewById(R.id.add_recipent_transfer);
        walletChecked = (CheckBox) findViewById(R.id.trans_rechargewallet_checkbox);
        walletrRmainBalance = (TextView) findViewById(R.id.t_wallet_remaining_balance_text_view);
        walletBalance = (TextView) findViewById(R.id.t_wallet_balance_text_view);

        mPrefSave = SharedPrefSave.getInstance(this);
        pd = new ProgressDialog(this);

        // Missing extras give null, which setText shows as an empty field.
        Intent i = getIntent();
        name = i.getStringExtra("name");
        aacountnumber = i.getStringExtra("accountnumber");
        mobilenumber = i.getStringExtra("mobile");
        bankifsc = i.getStringExtra("ifsccode");
        beniid = i.getStringExtra("beniid");
        // The watcher is registered only on the amount field.
        amount_transfer.addTextChangedListener(mTextWatcher);
        name_transfer.setText(name);
        acount_number_transfer.setText(aacountnumber);
        ifcs_transfer.setText(bankifsc);
        mobile_transfer.setText(mobilenumber);
        // Shows the balance last cached in preferences; the order and balance replies overwrite
        // that cache.
        walletBalance.setText("₹" + mPrefSave.getString("wallet_Balance"));


        transfer_to_bank_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String aff = amount_transfer.getText().toString().trim();
                // an empty amount is reported by checkValid
                amounttt = aff.isEmpty() ? 0 : Integer.parseInt(aff);
                // The order request goes out only for an amount from 200 to 5000.
                if (checkValid(amounttt)) {
                    // The request is queued before the dialog is shown. Volley delivers replies on
                    // the main thread, so no reply can run before this handler returns. The dialog
                    // cannot be cancelled and is dismissed when the pay-type reply arrives, or when
                    // the order or pay-type request fails.
                    sendMoneyToBank();
                    pd.setMessage("Loading");
                    pd.setCancelable(false);
                    pd.show();
                }
            }
        });

    }

    /**
     * Public with a single View parameter, the form an android:onClick handler in a layout needs.
     * The pay type is decided from the amount and cached balance; the amount watcher runs it again
     * on every edit of the amount.
     */
    public void checkbox_clicked_transfer(View v) {
        // The checked branch needs a numeric amount and a numeric cached "wallet_Balance"; the
        // amount watcher ticks the box only after a positive amount.
        if (walletChecked.isChecked()) {
            walletrRmainBalance.setVisibility(View.VISIBLE);
            String balance = amount_transfer.getText().toString().trim();
            double bal = Double.parseDouble(balance);
            double wall = Double.parseDouble(mPrefSave.getString("wallet_Balance"));

            // Example: amount 300 and wallet 100 give remain 200 and pay type 3, and the label
            // shows ₹0 because the wallet is used up.
            if (bal > wall) {
                remain = bal - wall;
                Log.e("remain", "" + remain);

                walletrRmainBalance.setText("Remaining Balance : \u20B9" + 0);
                orderpaytypeid = 3;
            } else if (bal == wall) {
                remain = bal - wall;
                Log.e("remain", "" + remain);
                walletrRmainBalance.setText("Remaining Balance : \u20B9" + 0);
                orderpaytypeid = 2;
            } else {
                Log.e("remain", "" + remain);
                remain = wall - bal;
                walletrRmainBalance.setText("Remaining Balance : \u20B9" + remain);

                orderpaytypeid = 2;
            }


        } else {
            // Unticking returns to pay type 1 and hides the label; remain keeps its last value,
            // but pay type 1 does not read it.
            orderpaytypeid = 1;
            walletrRmainBalance.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * Creates the order (ordertypeid 11) for the beneficiary. The amount sent depends on the pay
     * type set by checkbox_clicked_transfer.
     */
    private void sendMoneyToBank() {
        String amount = amount_transfer.getText().toString().trim();
        String payAmount;
        // Pay types 1 and 2 send the typed amount; pay type 3 sends remain as a double string,
        // e.g. 200.0 for an amount of 300 against a wallet of 100.
        if (orderpaytypeid == 1) {
            payAmount = amount_transfer.getText().toString().trim();
        } else if (orderpaytypeid == 2) {
            payAmount = amount_transfer.getText().toString().trim();
        } else {
            payAmount = "" + remain;
        }
        JSONObject json = new JSONObject();
        try {
            // The session id is the value RegistartionActivity stored under "message".
            json.put("sessid", mPrefSave.getString("message"));
            json.put("ordertypeid", 11);
            json.put("orderamount", payAmount);
            json.put("refdatadetails", beniid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.create_eko_send_money, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("resp", response.toString());
                try {
                    // getJSONArray throws when "data" is missing, and the catch block then
                    // dismisses the dialog and shows the server message.
                    JSONArray jsonArray = response.getJSONArray("data");
                    int len = jsonArray.length();
                    Log.e("len", "" + len);

                    ordermainid = null;
                    // ordermainid is reset to null first, so it is non-null after the loop only if
                    // some entry had status OK. If several do, the last one wins.
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject.optString("status").equals("OK")) {
                            String walletAmount = jsonObject.optString("walletamount");
                            ordermainid = jsonObject.optString("ordermainid");
                            orderamount = jsonObject.optString("orderamount");
                            // Each OK entry replaces the cached wallet balance with the amount it
                            // reports.
                            mPrefSave.setString("wallet_Balance", walletAmount);
                            Log.e("orderamount", walletAmount + "  " + orderamount + "  " + ordermainid);
                        }

                    }
                    // No OK entry means no order was created, so there is nothing to pay.
                    if (ordermainid == null) {
                        pd.dismiss();
                        Toast.makeText(TransferAmountActivity.this, "" + response.optString("Message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Runs once, after the loop, using the pay type the checkbox handler last set.
                    createPayUTransactionId(orderpaytypeid);
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(TransferAmountActivity.this, "" + response.optString("Message"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(TransferAmountActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // 30-second timeout, zero retries and zero backoff multiplier: a timed-out order is not
        // resent automatically.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Posts the chosen pay type for the order just created, then branches on the pay type: pay
     * type 2 finishes in-app, and the others hand off to the PayU screen.
     */
    private void createPayUTransactionId(int oderpaytypeid) {
        String amount = amount_transfer.getText().toString().trim();
        String payAmount;
        if (orderpaytypeid == 1) {
            payAmount = amount_transfer.getText().toString().trim();
        } else if (orderpaytypeid == 2) {
            payAmount = amount_transfer.getText().toString().trim();
        } else {
            payAmount = "" + remain;
        }
        JSONObject jsonObjPay = new JSONObject();
        try {
            jsonObjPay.put("sessid", mPrefSave.getString("message"));
            // The parameter is sent, while the pay amount above is chosen from the field. The only
            // caller passes the field, so the two agree.
            jsonObjPay.put("orderpaytypeid", oderpaytypeid);
            jsonObjPay.put("ordermainid", ordermainid);
            jsonObjPay.put("orderamount", payAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("json", jsonObjPay.toString());
        Log.e("ordermainid", ordermainid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.order_pay_type, jsonObjPay, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before any branch runs, so a later JSONException in the
                // else path leaves no dialog showing.
                pd.dismiss();
                Log.e("responce trans", response.toString());
                Log.e("urls pay", Urls.order_pay_type);
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                // Pay type 2 (wallet covers the whole amount) needs no gateway; the reply's Status
                // decides success.
                if (orderpaytypeid == 2) {
                    String Status = response.optString("Status");
                    String messageRevert = response.optString("Message");
                    if (Status.equals("1")) {
                        UpadteWalletBalance();
                        Toast.makeText(TransferAmountActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                        // MainActivity receives the typed amount as "number", the local time as
                        // dd/MM/yyyy HH:mm:ss, order type "2" and the order id.
                        Intent i = new Intent(TransferAmountActivity.this, MainActivity.class);
                        i.putExtra("number", amount_transfer.getText().toString().trim());
                        i.putExtra("dateAndTime", currentDateandTime);
                        i.putExtra("ordertype", "2");
                        i.putExtra("ordermainid", ordermainid);
                        startActivity(i);
                        finish();
                    } else {
                        // On a failed wallet payment, the balance is refreshed and the screen
                        // closes, with the server message shown.
                        UpadteWalletBalance();
                        finish();
                        Toast.makeText(TransferAmountActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Pay types 1 and 3 go to PayU. Each entry in "data" supplies txtiddetails as
                    // the transaction id.
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            transId = jsonObject.optString("txtiddetails");
                            Log.e("orderpaytypeid", "" + oderpaytypeid);

                            Intent intent = new Intent(TransferAmountActivity.this, PayUPaymentActivity.class);
                            // The amount passed on is the orderamount from the order reply, not
                            // the locally computed pay amount.
                            intent.putExtra("ammount", orderamount);
                            intent.putExtra("transactionId", transId);
                            intent.putExtra("product_info", "prepaid Recharge");
                            startActivity(intent);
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
                Toast.makeText(TransferAmountActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Fetches the wallet balance for the session, caches it under "wallet_Balance" and writes it
     * directly into static text views of HomeFragment and ProfileFragment.
     */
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
                    // With several entries, each one overwrites the cache and the views, so the
                    // last entry's walletamount remains.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        walletBalanceText = jsonObject.optString("walletamount");
                        mPrefSave.setString("wallet_Balance", walletBalanceText);
                        HomeFragment.walletBalanceTextView.setText("Wallet Balance: " + "\u20B9" + walletBalanceText);
                        ProfileFragment.user_profile_walet_balance_text.setText("\u20B9" + walletBalanceText);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored here, so the cached balance and the views keep their previous
            // values.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }


    /**
     * Bounds are inclusive: 200 and 5000 pass, while 199 and 5001 get the range error. An empty
     * field is caught before the range checks, so the 0 that the click handler passes for it never
     * shows the minimum-amount message.
     */
    private boolean checkValid(int amounttt) {
        boolean valid = false;

        if (amount_transfer.getText().toString().isEmpty()) {
            amount_transfer_layout.setError("Please enter Amount to transfer.");
            amount_transfer.requestFocus();
        } else {
            resetError(amount_transfer_layout);
            if (amounttt < 200) {
                amount_transfer_layout.setError("Amount should be equal to or more than\u20B9200");
                amount_transfer.requestFocus();
            } else {
                if (amounttt > 5000) {
                    amount_transfer_layout.setError("Amount should be equal to or less than\u20B95000");
                    amount_transfer.requestFocus();
                } else {
                    resetError(amount_transfer_layout);
                    valid = true;
                }
            }
        }
        return valid;
    }


    /**
     * Clears both the message and the error state, so the layout stops reserving space for an
     * error line.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }
}
