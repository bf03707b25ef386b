/*
 * Takes a landline or broadband recharge from the user (STD code, phone number, customer account
 * number, amount and operator), can verify a promo code with the server, and posts the order; when
 * the reply holds an OK entry it opens WebviewPaymentActivity with the order id, amount and pay
 * type and closes itself. Fields carry the shared state: the spinner listener sets operator_code,
 * the amount watcher and wallet checkbox set orderpaytypeid, the promo check and clear button set
 * isPromoApplied and appliedPromocode, and the order reply fills ordermainid and orderamount. The
 * stored "wallet_Balance" preference feeds the pay-type choice and is overwritten from server
 * replies. createPayUTransactionId reuses the ordermainid and orderamount stored by a successful
 * setDataToServer reply, and UpadteWalletBalance refreshes the balance shown in the home and
 * profile fragments.
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.CustomViews.MySpinnerRegularFontAdapter;
import com.fensalin.Batwa.Fragment.HomeFragment;
import com.fensalin.Batwa.Fragment.ProfileFragment;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.PayUPaymentActivity;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandLineRechargeActivity extends AppCompatActivity {

    /**
     * Operator labels in spinner order, so a spinner position indexes straight into this list;
     * position 0 is the placeholder label, which maps to no operator code.
     */
    ArrayList<String> mAreaSpinner = new ArrayList<>();
    /**
     * Label-to-operator-code pairs, filled in addDataToSpinner with the same pairs that the
     * spinner listener's if-chain tests.
     */
    HashMap<String, String> mAreaHashMap = new HashMap<String, String>();

    private TextInputEditText mStdCode, mEnterAmount, mLandLinePhoneNo, mCustomerccountNumber;
    private Button mPayNow, apply_mobile_landline, clear_promo2_landline;
    private TextInputLayout mStdCodeLayout, mEnterAmountLayout, mCustomerccountNumberLayout, mLandLinePhoneNoLayout;
    private Spinner mDthSpinner;
    private CheckBox mLandlineCheckBox;
    private SharedPrefSave mPrefSave;
    private ProgressDialog pd;
    private TextView walletBalance, walletBalanceRemainingText, promo_msg_landline, walletBalanceTextHome;

    /**
     * operator_code stays null until a listed operator is picked; ordermainid and orderamount hold
     * the values from the last OK order reply and are what createPayUTransactionId sends.
     */
    private String operator_code, ordermainid, orderamount, transId, walletBalanceText, operatorId;
    /**
     * Starts at 1 (wallet not used) and is recomputed by checkbox_clicked_landline whenever the
     * amount or the checkbox changes; it is sent to the payment screen as a string.
     */
    private int orderpaytypeid = 1;
    /**
     * Difference between the amount and the stored wallet balance, recomputed on each checkbox
     * evaluation while the box is ticked.
     */
    private double remain = 0;

    private EditText coupon_landline;
    private RelativeLayout coupan_edit_text_layout_landline, promocode_msg_layout_landline;
    /**
     * isPromoApplied becomes true only when the server confirms the code, and appliedPromocode
     * keeps the code text from that moment, so the order sends the confirmed code rather than
     * whatever the field holds later.
     */
    private boolean isPromoApplied = false;
    private String appliedPromocode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.activity_landline);
        Toolbar tool = findViewById(R.id.toolbar_landline);
        setSupportActionBar(tool);

        tool.setTitle("LandLine Recharge");

        mStdCode = findViewById(R.id.std_code_edit_text);
        mEnterAmount = findViewById(R.id.enter_amount_edit_text);
        mLandLinePhoneNo = findViewById(R.id.phone_edit_text);
        mCustomerccountNumber = findViewById(R.id.customer_id_edit_text);
        mPayNow = findViewById(R.id.pay_recharge_landline);
        mCustomerccountNumberLayout = findViewById(R.id.customer_id_edit_text_layout);
        mStdCodeLayout = findViewById(R.id.std_code_edit_text_layout);
        mCustomerccountNumberLayout = findViewById(R.id.customer_id_edit_text_layout);
        mLandLinePhoneNoLayout = findViewById(R.id.phone_edit_text_layout);
        mEnterAmountLayout = findViewById(R.id.enter_amount_edit_text_layout);
        mDthSpinner = findViewById(R.id.landline_operator_Spinner);
        walletBalance = findViewById(R.id.landline_wallet_balance_text_view);
        walletBalanceRemainingText = findViewById(R.id.landline_wallet_remaining_balance_text_view);
        mLandlineCheckBox = findViewById(R.id.landline_rechargewallet_checkbox);
        // The preference store supplies the session id under "message" and the wallet balance
        // under "wallet_Balance" for every request and calculation in this class.
        mPrefSave = SharedPrefSave.getInstance(this);

        // From here on, every edit to the amount re-evaluates the checkbox state and pay type
        // through mTextWatcher.
        mEnterAmount.addTextChangedListener(mTextWatcher);

        // Shows the balance as stored when the screen opens; later replies update the stored value
        // and the fragments but not this text view.
        walletBalance.setText("₹" + mPrefSave.getString("wallet_Balance"));

        coupon_landline = findViewById(R.id.coupon_landline);
        apply_mobile_landline = findViewById(R.id.apply_mobile_landline);
        promocode_msg_layout_landline = findViewById(R.id.promocode_msg_layout_landline);
        coupan_edit_text_layout_landline = findViewById(R.id.coupan_edit_text_layout_landline);
        promo_msg_landline = findViewById(R.id.promo_msg_landline);
        clear_promo2_landline = findViewById(R.id.clear_promo2_landline);
        // The message area stays hidden until a promo check answers; the code input and the
        // message area are shown one at a time.
        promocode_msg_layout_landline.setVisibility(View.GONE);

        // Clearing resets both the view and the promo state, so an order sent afterwards goes with
        // isoffer "0" and an empty offer code.
        clear_promo2_landline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon_landline.setText("");
                promo_msg_landline.setText("");
                isPromoApplied = false;
                appliedPromocode = "";
                promocode_msg_layout_landline.setVisibility(View.GONE);
                coupan_edit_text_layout_landline.setVisibility(View.VISIBLE);
            }
        });


        apply_mobile_landline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are required because the check sends the amount as order_amount
                // along with the code; each missing-field case gets its own toast.
                if (!coupon_landline.getText().toString().equals("") && !mEnterAmount.getText().toString().equals("")) {
                    checkPromocode();
                } else if (coupon_landline.getText().toString().equals("") && mEnterAmount.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter amount and promocode", Toast.LENGTH_SHORT).show();
                } else if (mEnterAmount.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter promocode", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // A promo_code extra only fills the input; isPromoApplied stays false until the user
        // presses apply and the server confirms it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getString("promo_code")!=null){
                coupon_landline.setText(bundle.getString("promo_code"));
            }
        }

        // One dialog is shared by the promo check and the order submission; each response and
        // error handler dismisses it.
        pd = new ProgressDialog(this);

        // The spinner is filled before its listener is attached below.
        addDataToSpinner();

        mPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field errors from checkValid come first; the operator toast appears only once
                // every text field passes.
                if (checkValid()) {
                    if (operator_code == null) {
                        Toast.makeText(LandLineRechargeActivity.this, "Please select operator", Toast.LENGTH_SHORT).show();
                    } else {
                        setDataToServer();
                    }
                }
            }
        });


        mDthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is built from mAreaSpinner, so the selected position i is also its
                // index in that list.
                String nameValue = mAreaSpinner.get(i);

                // These names and codes must stay in step with addDataToSpinner. The placeholder
                // at position 0 matches none of them and sets operator_code to null, which the pay
                // button refuses.
                if (nameValue.equals("AIRTEL LANDLINE AND BROADBAND")) {
                    operator_code = "ATL";
                } else if (nameValue.equals("BSNL LANDLINE AND BROADBAND")) {
                    operator_code = "BSL";
                } else if (nameValue.equals("RELIANCE LANDLINE")) {
                    operator_code = "RCOM";
                } else if (nameValue.equals("TATA LANDLINE")) {
                    operator_code = "TIL";
                } else if (nameValue.equals("MTNL DELHI LANDLINE")) {
                    operator_code = "MTDL";
                } else if (nameValue.equals("TIKONA INTERNET")) {
                    operator_code = "TIK";
                } else {
                    operator_code = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Created with the activity instance, before onCreate runs, but it reads mEnterAmount only
     * when text changes, which happens after onCreate has assigned the field.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Compares the hash codes of the amount field's current text and the changed text, and
            // runs the block only when they match.
            if (mEnterAmount.getText().hashCode() == charSequence.hashCode()) {
                // The wallet checkbox is enabled only while the amount is above zero; an empty or
                // zero amount unticks and disables it.
                if (charSequence.length() > 0 && Double.parseDouble(charSequence.toString()) > 0) {
                    mLandlineCheckBox.setEnabled(true);
                } else {
                    mLandlineCheckBox.setChecked(false);
                    mLandlineCheckBox.setEnabled(false);
                }
                // Pay type and remaining balance follow the new amount.
                checkbox_clicked_landline(mLandlineCheckBox);
                resetError(mEnterAmountLayout);
            }
        }
        @Override
        public void afterTextChanged(Editable editable) {
        }
    };


    /**
     * Posts the session id, amount, code and category id, and shows the dialog until the reply or
     * error arrives; the result only changes the promo views and flags and leaves the amount
     * untouched.
     */
    private void checkPromocode() {
        pd.setMessage("Verifying..");
        pd.show();
        JSONObject jsonObectId = new JSONObject();
        try {
            jsonObectId.put("sessid", SharedPrefSave.getInstance(this).getString("message"));
            jsonObectId.put("order_amount", mEnterAmount.getText().toString());
            jsonObectId.put("offer_code", coupon_landline.getText().toString());
            jsonObectId.put("category_id", "8");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.check_promocode, jsonObectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("resp", response.toString());
                try {
                    // A code counts as valid only when Message is "Success" and Status is "1";
                    // either failure shows the red "Invalid Promo code" text and hides the input,
                    // so the clear button is the way back to typing another code.
                    if (response.optString("Message").equals("Success")) {
                        if (response.optString("Status").equals("1")) {
                            // Only the first "data" entry is read, and its discount_amount is used
                            // in the message text alone; the order amount stays the same.
                            JSONObject jsonObject = response.getJSONArray("data").optJSONObject(0);
                            coupan_edit_text_layout_landline.setVisibility(View.GONE);
                            promocode_msg_layout_landline.setVisibility(View.VISIBLE);
                            promo_msg_landline.setTextColor(Color.parseColor("#2b6604"));
                            promo_msg_landline.setText("Success!\nCashback of Rs." + jsonObject.optString("discount_amount") + " will be credited to your wallet within 24 hours.");
                            appliedPromocode = coupon_landline.getText().toString();
                            isPromoApplied = true;
                        }
                        else {
                            coupan_edit_text_layout_landline.setVisibility(View.GONE);
                            promocode_msg_layout_landline.setVisibility(View.VISIBLE);
                            promo_msg_landline.setTextColor(Color.RED);
                            promo_msg_landline.setText("Invalid Promo code");
                        }

                    } else {
                        coupan_edit_text_layout_landline.setVisibility(View.GONE);
                        promocode_msg_layout_landline.setVisibility(View.VISIBLE);
                        promo_msg_landline.setTextColor(Color.RED);
                        promo_msg_landline.setText("Invalid Promo code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // On a network error only the dialog closes; the promo flags and the visible input
                // stay as they were.
                pd.dismiss();
            }
        });

        // A 30 second timeout with zero retries, so a slow server produces one error instead of a
        // repeated POST.
        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        // All requests in this class are queued under this same tag.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");
    }


    /**
     * Checks STD code, phone number, customer id and amount in that order, stops at the first
     * empty one with an error and focus on it, and clears the errors of the fields already passed.
     * Only the exact text "0" is caught by the zero check; any other non-empty amount returns
     * true.
     */
    private boolean checkValid() {

        boolean isFlag = false;

        if (mStdCode.getText().toString().isEmpty()) {
            mStdCodeLayout.setError("Please Enter your Std Code");
            mStdCode.requestFocus();

        } else {
            resetError(mStdCodeLayout);
            if (mLandLinePhoneNo.getText().toString().isEmpty()) {
                mLandLinePhoneNoLayout.setError("Please Enter your Landline Number");
                mLandLinePhoneNo.requestFocus();
            } else {
                resetError(mLandLinePhoneNoLayout);

                if (mCustomerccountNumber.getText().toString().isEmpty()) {
                    mCustomerccountNumberLayout.setError("Please enter your Customer Id.");
                    mCustomerccountNumber.requestFocus();
                } else {
                    resetError(mCustomerccountNumberLayout);
                    if (mEnterAmount.getText().toString().isEmpty()) {
                        mEnterAmountLayout.setError("Please enter Amount.");
                        mEnterAmount.requestFocus();
                    } else {

                        resetError(mEnterAmountLayout);
                        if(mEnterAmount.getText().toString().equals("0")){
                            mEnterAmountLayout.setError("Please enter Amount more than 10");
                            mEnterAmount.requestFocus();
                        }
                        else {
                            resetError(mEnterAmountLayout);
                            isFlag = true;
                        }


                    }
                }
            }
        }

        return isFlag;

    }

    /**
     * Disabling the error also removes the space the layout set aside for the message, not only
     * the text.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }


    // Picks the pay type: 1 without wallet, 2 when the wallet covers the amount, 3 when it covers only part.
    public void checkbox_clicked_landline(View v) {
        // Reads the amount text and the stored balance again on every call. Example: amount 500
        // and wallet 200 gives remain 300, shows 0 and sets type 3; amount 200 and wallet 500
        // gives remain 300, shows 300 and sets type 2; an unticked box sets type 1.
        if (mLandlineCheckBox.isChecked()) {
            walletBalanceRemainingText.setVisibility(View.VISIBLE);
            String balance = mEnterAmount.getText().toString().trim();
            // When the watcher calls this, an empty or zero amount has already unticked the box,
            // so that call takes the unticked branch and does not parse.
            double bal = Double.parseDouble(balance);
            String wallbal = mPrefSave.getString("wallet_Balance");
            double wall = Double.parseDouble(wallbal);

            // The wallet covers only part of the amount, so remain is the share left to pay by
            // other means, while the text shows the wallet emptied.
            if (bal > wall) {
                remain = bal - wall;
                Log.e("remain", remain + "");
                walletBalanceRemainingText.setText("Remaining Balance : ₹" + 0);
                orderpaytypeid = 3;
            } else if (bal == wall) {
                remain = bal - wall;
                Log.e("remain", remain + "");
                walletBalanceRemainingText.setText("Remaining Balance : ₹" + 0);
                orderpaytypeid = 2;
            } else {
                Log.e("remain", remain + "");
                // The wallet covers the amount, so remain is the balance left in the wallet
                // afterwards, and that figure is shown.
                remain = wall - bal;
                walletBalanceRemainingText.setText("Remaining Balance : ₹" + remain);
                orderpaytypeid = 2;
            }
        } else {
            orderpaytypeid = 1;
            walletBalanceRemainingText.setVisibility(View.INVISIBLE);

        }
    }

    /**
     * Position 0 is the placeholder, and the order of the adds sets the spinner positions; labels
     * must match the strings in the selection listener exactly.
     */
    private void addDataToSpinner() {
        mAreaSpinner.add(0, "Oprator");
        mAreaSpinner.add(1, "AIRTEL LANDLINE AND BROADBAND");
        mAreaSpinner.add(2, "BSNL LANDLINE AND BROADBAND");
        mAreaSpinner.add(3, "RELIANCE LANDLINE");
        mAreaSpinner.add(4, "TATA LANDLINE");
        mAreaSpinner.add(5, "MTNL DELHI LANDLINE");
        mAreaSpinner.add(6, "TIKONA INTERNET");


        mAreaHashMap.put("AIRTEL LANDLINE AND BROADBAND", "ATL");
        mAreaHashMap.put("BSNL LANDLINE AND BROADBAND", "BSL");
        mAreaHashMap.put("RELIANCE LANDLINE", "RCOM");
        mAreaHashMap.put("TATA LANDLINE", "TIL");
        mAreaHashMap.put("MTNL DELHI LANDLINE", "MTDL");
        mAreaHashMap.put("TIKONA INTERNET", "TIK");

        // Shows the list with android.R.layout.simple_spinner_item and the app's own dropdown row
        // layout.
        MySpinnerRegularFontAdapter spinnerArrayAdapter = new MySpinnerRegularFontAdapter(this, android.R.layout.simple_spinner_item, mAreaSpinner);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mDthSpinner.setAdapter(spinnerArrayAdapter);

    }

    /**
     * operator_code is sent as the spinner last set it; the pay button never calls this with null.
     */
    private void setDataToServer() {
        // The dialog stays up until the order reply or error handler dismisses it.
        pd.setMessage("Loading");
        pd.show();
        JSONObject json = new JSONObject();
        try {
            json.put("sessid", mPrefSave.getString("message"));
            json.put("ordertypeid", 8);
            json.put("orderamount", mEnterAmount.getText().toString().trim());
            // The landline number goes as refdatadetails, with the account number and STD code in
            // their own keys.
            json.put("refdatadetails", mLandLinePhoneNo.getText().toString().trim());
            json.put("operatorcode", operator_code);
            json.put("acountno", mCustomerccountNumber.getText().toString().trim());
            json.put("stdcode", mStdCode.getText().toString().trim());

            // Offer fields are sent in every request: "1" with the confirmed code after a
            // successful promo check, otherwise "0" with an empty code.
            if (isPromoApplied) {
                json.put("isoffer", "1");
                json.put("offercode", appliedPromocode);
            } else {
                json.put("isoffer", "0");
                json.put("offercode", "");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posts the order to create_land_broadband with the same retry policy as the promo check.
        JsonObjectRequest jsonObjectRequestwallet = new JsonObjectRequest(Request.Method.POST, Urls.create_land_broadband, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("resopp", response.toString());
                pd.dismiss();

                // The first "data" entry whose status is "OK" saves the returned wallet balance,
                // opens the payment screen with the current pay type and closes this screen. If no
                // entry is "OK", the user stays here with the form filled in and the server's
                // message.
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String status = jsonObject.optString("status");
                        if (status.equals("OK")) {
                            String walletAmount = jsonObject.optString("walletamount");
                            ordermainid = jsonObject.optString("ordermainid");
                            orderamount = jsonObject.optString("orderamount");
                            // The server's wallet amount replaces the stored balance before the
                            // payment screen opens.
                            mPrefSave.setString("wallet_Balance", walletAmount);
                            Log.e("orderamount", walletAmount + "  " + orderamount + "  " + ordermainid);

                            Intent intent = new Intent(LandLineRechargeActivity.this, WebviewPaymentActivity.class);
                            intent.putExtra("sessid", mPrefSave.getString("message"));
                            // The pay type is the value the checkbox logic last computed, passed
                            // as a string.
                            intent.putExtra("orderpaytypeid", "" + orderpaytypeid);
                            intent.putExtra("ordermainid", ordermainid);
                            intent.putExtra("orderamount", orderamount);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // finish() only marks the activity as finishing, so this guard shows the server's
                // Message only when no OK entry closed the screen.
                if (!isFinishing()) {
                    Toast.makeText(LandLineRechargeActivity.this, response.optString("Message"), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // On a network error the form keeps its input, so the user can press pay again.
                Toast.makeText(LandLineRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequestwallet.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestwallet, "get_number_property");
    }

    /**
     * Sends the given pay type together with the ordermainid and orderamount stored by the last OK
     * order reply, so it depends on setDataToServer having succeeded first. Pay type 2 is handled
     * as a wallet payment that ends at the order history screen; any other type opens the PayU
     * screen for each transaction id the server returns.
     */
    private void createPayUTransactionId(final int oderpaytypeid) {
        JSONObject jsonObjPay = new JSONObject();
        try {
            jsonObjPay.put("sessid", mPrefSave.getString("message"));
            jsonObjPay.put("orderpaytypeid", oderpaytypeid);
            jsonObjPay.put("ordermainid", ordermainid);
            jsonObjPay.put("orderamount", orderamount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.order_pay_type, jsonObjPay, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("responce trans", response.toString());
                Log.e("urls pay", Urls.order_pay_type);
                // Formats the moment of the reply, which is passed to the order history screen as
                // dateAndTime.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                if (oderpaytypeid == 2) {
                    String Status = response.optString("Status");
                    String messageRevert = response.optString("Message");
                    // Status "1" refreshes the balance and opens order history with the order id;
                    // any other status refreshes the balance and closes with the server's message.
                    if (Status.equals("1")) {
                        UpadteWalletBalance();
                        Toast.makeText(LandLineRechargeActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(LandLineRechargeActivity.this, OrderHistory.class);
                        i.putExtra("number", mEnterAmount.getText().toString().trim());
                        i.putExtra("type", "prepaid");
                        i.putExtra("dateAndTime", currentDateandTime);
                        i.putExtra("ordertype", "2");
                        i.putExtra("orderid", ordermainid);
                        startActivity(i);
                        finish();
                    } else {
                        UpadteWalletBalance();
                        finish();
                        Toast.makeText(LandLineRechargeActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // One PayU screen is started per "data" entry, each with that entry's
                        // txtiddetails as the transaction id and the stored orderamount.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            transId = jsonObject.optString("txtiddetails");
                            Log.e("orderpaytypeid", orderpaytypeid + "");
                            Intent intent = new Intent(LandLineRechargeActivity.this, PayUPaymentActivity.class);
                            intent.putExtra("ammount", orderamount);
                            intent.putExtra("transactionId", transId);
                            intent.putExtra("product_info", "prepaid Recharge");
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");

    }

    /**
     * Posts the session id and writes each returned entry's walletamount to the preferences and to
     * the static balance views of HomeFragment and ProfileFragment; with several entries the last
     * one wins.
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
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        walletBalanceText = jsonObject.optString("walletamount");
                        mPrefSave.setString("wallet_Balance", walletBalanceText);
                        // Writes through static view fields of the two fragments, updating their
                        // text directly from this activity.
                        HomeFragment.walletBalanceTextView.setText("Wallet Balance: ₹" + walletBalanceText);
                        ProfileFragment.user_profile_walet_balance_text.setText("₹" + walletBalanceText);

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
        // Queued with no custom retry policy, unlike the order and promo requests.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");

    }


}
