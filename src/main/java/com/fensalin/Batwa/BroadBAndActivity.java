/*
 * Collects a landline or broadband recharge (STD code, phone number, customer account number,
 * amount and operator), optionally checks a promo code, and posts the order to the server with
 * Volley. The amount watcher and checkbox_clicked_broad keep orderpaytypeid and the
 * remaining-balance label in step with the wallet checkbox. The pay button runs checkValid and
 * then setDataToServer, which on an OK reply saves the new wallet balance and passes the order id,
 * amount and pay type to WebviewPaymentActivity. State shared between steps lives in fields:
 * operator_code comes from the spinner, isPromoApplied and appliedPromocode from checkPromocode,
 * and ordermainid and orderamount from the order reply, which createPayUTransactionId reads back.
 * Requests carry the session id stored under the "message" preference key, and the wallet balance
 * is kept under "wallet_Balance".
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

/**
 * All request callbacks read and write the same instance fields, and Volley delivers them on the
 * main thread, so they can touch views directly.
 */
public class BroadBAndActivity extends AppCompatActivity {

    private TextInputEditText mStdCode,mEnterAmount,mLandLinePhoneNo,mCustomerccountNumber;
    private TextInputLayout mCustomerccountNumberLayout,mStdCodeLayout,mLandLinePhoneNoLayout,mEnterAmountLayout;
    private Button mPayNow;
    private ProgressDialog pd;
    private CheckBox mLandlineCheckBox;
    private TextView walletBalance,walletBalanceRemainingText,walletBalanceTextHome;
    private SharedPrefSave mPrefSave;

    /**
     * Operator display names. Index 0 is the "Operator" placeholder, and each index equals the
     * spinner position that shows it.
     */
    ArrayList<String> mAreaSpinner = new ArrayList<>();
    /**
     * Links each operator display name to the same server code that the spinner listener assigns
     * to operator_code.
     */
    HashMap<String,String> mAreaHashMap = new HashMap<>();
    private Spinner mDthSpinner;
    /**
     * operator_code stays null until a real operator is picked. ordermainid and orderamount are
     * filled only by an OK order reply.
     */
    private String orderamount, ordermainid,operator_code;
    /**
     * Set by checkbox_clicked_broad: 1 when the wallet box is unticked, 2 when it is ticked and
     * the amount is at most the wallet balance, 3 when it is ticked and the amount exceeds the
     * balance.
     */
    private int orderpaytypeid = 1;
    private String walletBalanceText,transId,operatorId;
    /**
     * Difference between the amount and the wallet balance, recomputed each time
     * checkbox_clicked_broad runs with the box ticked.
     */
    private double remain = 0;
    private RelativeLayout promocode_msg_layout_broadband,coupan_edit_text_layout_broadband;
    private EditText coupon_broadband;
    private TextView promo_msg_broadband;
    private Button clear_promo2_broadband,apply_mobile_broadband;
    /**
     * Set only by a successful promo reply and cleared by the clear button. The order sends
     * appliedPromocode, not whatever is in the coupon box at pay time.
     */
    private boolean isPromoApplied = false;
    private String appliedPromocode = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband);

        //setUp Toolbar
        Toolbar tool = (Toolbar) findViewById(R.id.toolbar_bradband);
        setSupportActionBar(tool);

        tool.setTitle("BroadBand Recharge");

        mStdCode= (TextInputEditText)findViewById(R.id.std_code_edit_text_broad);
        mEnterAmount = (TextInputEditText)findViewById(R.id.enter_amount_edit_text_broad);
        mLandLinePhoneNo = (TextInputEditText)findViewById(R.id.phone_edit_tex_broad);
        mCustomerccountNumber = (TextInputEditText)findViewById(R.id.customer_id_edit_text_broad);
        mPayNow = (Button)findViewById(R.id.pay_recharge__broad);

        mCustomerccountNumberLayout = (TextInputLayout)findViewById(R.id.customer_id_edit_text_layout_broad);
        mStdCodeLayout = (TextInputLayout)findViewById(R.id.std_code_edit_text_layout_broad);
        mCustomerccountNumberLayout = (TextInputLayout)findViewById(R.id.customer_id_edit_text_layout_broad);
        mLandLinePhoneNoLayout = (TextInputLayout)findViewById(R.id.phone_edit_text_layout_broad);
        mEnterAmountLayout = (TextInputLayout)findViewById(R.id.enter_amount_edit_text_layout_broad);
        mDthSpinner = (Spinner)findViewById(R.id.operator_Spinner_broad);
        walletBalance = (TextView)findViewById(R.id.wallet_balance_text_view_broad);
        walletBalanceRemainingText = (TextView)findViewById(R.id.wallet_remaining_balance_text_view_broad);

        mLandlineCheckBox = (CheckBox)findViewById(R.id.landline_rechargewallet_checkbox_broad);
        // Stays disabled until the amount watcher sees an amount above zero.
        mLandlineCheckBox.setEnabled(false);
        mPrefSave = SharedPrefSave.getInstance(this);

        walletBalance.setText(mPrefSave.getString("wallet_Balance")+"");

        // From here on, every edit of the amount re-evaluates the wallet checkbox and the pay
        // type.
        mEnterAmount.addTextChangedListener(mTextWatcher);

        coupon_broadband=findViewById(R.id.coupon_broadband);

        apply_mobile_broadband=findViewById(R.id.apply_mobile_broadband);


        promocode_msg_layout_broadband=findViewById(R.id.promocode_msg_layout_broadband);
        coupan_edit_text_layout_broadband=findViewById(R.id.coupan_edit_text_layout_broadband);
        promo_msg_broadband=findViewById(R.id.promo_msg_broadband);
        clear_promo2_broadband=findViewById(R.id.clear_promo2_broadband);


        // The message area stays hidden until a promo reply arrives; it then swaps places with the
        // coupon input.
        promocode_msg_layout_broadband.setVisibility(View.GONE);

        // Resets promo state and shows the coupon input again, so a different code can be tried.
        clear_promo2_broadband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                coupon_broadband.setText("");
                promo_msg_broadband.setText("");
                isPromoApplied = false;
                appliedPromocode = "";

                promocode_msg_layout_broadband.setVisibility(View.GONE);
                coupan_edit_text_layout_broadband.setVisibility(View.VISIBLE);
            }
        });

        apply_mobile_broadband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // checkPromocode sends both the amount and the code, so it runs only when both are
                // filled. The other branches pick a message based on which field is missing.
                if (!coupon_broadband.getText().toString().equals("") && !mEnterAmount.getText().toString().equals("")){
                    checkPromocode();
                }else if (coupon_broadband.getText().toString().equals("") && mEnterAmount.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Enter amount and promocode", Toast.LENGTH_SHORT).show();
                }else if (mEnterAmount.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(), "Please enter promocode", Toast.LENGTH_SHORT).show();
                }
            }
        });


        Bundle bundle = getIntent().getExtras();

        // A code passed in through the "promo_code" extra only pre-fills the box. It is not
        // applied until Apply is tapped.
        if (bundle != null && bundle.getString("promo_code") != null) {

            coupon_broadband.setText(bundle.getString("promo_code"));

        }


        // Created before any request can run, because every request path shows or dismisses it.
        pd = new ProgressDialog(this);
        // Fills the list and the adapter. The order of items here sets the positions that the
        // selection listener reads back.
        addDataToSpinner();

        mPayNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Field errors are reported first; the operator is checked only once all the text
                // fields pass.
                if (checkValid()){

                    if (operator_code == null) {
                        Toast.makeText(BroadBAndActivity.this, "Please select operator", Toast.LENGTH_SHORT).show();
                    } else {
                        setDataToServer();
                    }
                }
            }
        });
        mDthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mAreaSpinner, so the spinner order must match that list.
                // Selecting the "Operator" placeholder sets operator_code to null, which the pay
                // button refuses.
                String nameValue = mAreaSpinner.get(position);

                if (nameValue.equals("AIRTEL LANDLINE AND BROADBAND")){
                    operator_code = "ATL";
                }else if (nameValue.equals("BSNL LANDLINE AND BROADBAND")){
                    operator_code = "BSL";
                }else if (nameValue.equals("RELIANCE LANDLINE")){
                    operator_code = "RCOM";
                }else if (nameValue.equals("TATA LANDLINE")){
                    operator_code = "TIL";
                }else if (nameValue.equals("MTNL DELHI LANDLINE")){
                    operator_code = "MTDL";
                }else if (nameValue.equals("TIKONA INTERNET")){
                    operator_code = "TIK";
                }else {
                    operator_code = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Posts the session id, the amount, the typed code and a fixed category id. A reply whose
     * Message is "Success" and whose Status is "1" shows the discount_amount from the first data
     * entry and records the code as applied. Any other reply shows "Invalid Promo code" and leaves
     * the promo state unchanged. A network error only dismisses the dialog.
     */
    private void checkPromocode(){

        pd.setMessage("Verifying..");
        pd.show();

        JSONObject jsonObectId = new JSONObject();
        try {
            jsonObectId.put("sessid",SharedPrefSave.getInstance(this).getString("message"));
            jsonObectId.put("order_amount",mEnterAmount.getText().toString());
            jsonObectId.put("offer_code",coupon_broadband.getText().toString());
            jsonObectId.put("category_id","7");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the body with sessid removed.
        Log.v("pr_req",withoutSessionId(jsonObectId));

        JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.check_promocode, jsonObectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                pd.dismiss();

                Log.e("resp",response.toString());
                try {

                    String messageRevert = response.optString("Message");

                    // Both fields must match. For example, Message "Success" with Status "0" still
                    // takes the invalid branch.
                    if (messageRevert.equals("Success")  && response.optString("Status").equals("1")) {

                        JSONArray jsonArray = response.getJSONArray("data");
                        JSONObject jsonObject = jsonArray.optJSONObject(0);

                        coupan_edit_text_layout_broadband.setVisibility(View.GONE);
                        promocode_msg_layout_broadband.setVisibility(View.VISIBLE);
                        promo_msg_broadband.setTextColor(Color.parseColor("#2b6604"));
                        promo_msg_broadband.setText("Success!\n" +
                                "Cashback of Rs."+jsonObject.optString("discount_amount")+ " will be credited to your wallet within 24 hours.");

                        // The applied code is read from the box when the reply arrives.
                        appliedPromocode = coupon_broadband.getText().toString();
                        isPromoApplied = true;

                    } else {

                        coupan_edit_text_layout_broadband.setVisibility(View.GONE);
                        promocode_msg_layout_broadband.setVisibility(View.VISIBLE);
                        promo_msg_broadband.setTextColor(Color.RED);
                        promo_msg_broadband.setText("Invalid Promo code");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                pd.dismiss();

            }
        });

        // 30-second timeout with zero retries, so the POST is never re-sent automatically.
        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");
    }

    /**
     * Checks the STD code, phone number, customer id and amount in that order. It stops at the
     * first empty field, sets that field's error and focuses it, and clears the errors of the
     * fields that pass. It returns true only when all four are filled and the amount text is not
     * "0".
     */
    private boolean checkValid() {
        boolean valid = false;

        if (mStdCode.getText().toString().isEmpty()) {
            mStdCodeLayout.setError("Please enter your Std Code");
            mStdCode.requestFocus();
        }else {
            resetError(mStdCodeLayout);
            if (mLandLinePhoneNo.getText().toString().isEmpty()) {
                mLandLinePhoneNoLayout.setError("Please enter your BroadBand Number");
                mLandLinePhoneNo.requestFocus();
            }else {
                resetError(mLandLinePhoneNoLayout);
                if (mCustomerccountNumber.getText().toString().isEmpty()) {
                    mCustomerccountNumberLayout.setError("Please enter your Customer Id.");
                    mCustomerccountNumber.requestFocus();
                }else {
                    resetError(mCustomerccountNumberLayout);
                    if (mEnterAmount.getText().toString().isEmpty()) {
                        mEnterAmountLayout.setError("Please enter Amount.");
                        mEnterAmount.requestFocus();
                    } else {
                        resetError(mEnterAmountLayout);
                        if (mEnterAmount.getText().toString().equals("0")){
                            mEnterAmountLayout.setError("Please enter Amount more than ₹10.");
                            mEnterAmount.requestFocus();
                        }else {
                            resetError(mEnterAmountLayout);
                            valid = true;
                        }

                    }
                }

            }

        }


        return valid;
    }

    /**
     * Besides clearing the message, this turns error display off; a later setError with text turns
     * it back on.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    // Request body as text for logging, with the session id left out
    private static String withoutSessionId(JSONObject json) {
        try {
            // Parses the text into a new object, so removing sessid leaves the caller's request
            // body intact. A parse failure logs an empty string.
            JSONObject copy = new JSONObject(json.toString());
            copy.remove("sessid");
            return copy.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Listens only on the amount field and ties the wallet checkbox to the amount.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Acts only when the changed text is the amount field's own text.
            if (mEnterAmount.getText().hashCode() == s.hashCode()) {
                // The wallet checkbox is usable only while the amount is above zero; an empty or
                // zero amount unticks and disables it.
                if (s.length() > 0 && Double.parseDouble(s.toString()) > 0) {
                    mLandlineCheckBox.setEnabled(true);
                } else {
                    mLandlineCheckBox.setChecked(false);
                    mLandlineCheckBox.setEnabled(false);
                }
                // Pay type and remaining balance follow the new amount.
                checkbox_clicked_broad(mLandlineCheckBox);
                // Any edit clears an earlier amount error.
                resetError(mEnterAmountLayout);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The View argument is ignored; it always reads mLandlineCheckBox. With the box ticked: amount
     * 150 and wallet 100 give remain 50, a label of ₹0 and type 3; amount 100 and wallet 100 give
     * remain 0 and type 2; amount 40 and wallet 100 give remain 60, shown in the label, and type
     * 2. With the box unticked, the type is 1 and the label is hidden.
     */
    public void checkbox_clicked_broad(View v){

        if (mLandlineCheckBox.isChecked()){
            walletBalanceRemainingText.setVisibility(View.VISIBLE);
            String balance = mEnterAmount.getText().toString().trim();
            // The box can only be ticked while the watcher has seen an amount above zero, and an
            // empty or zero amount unticks it first, so this branch parses a real amount.
            double bal = Double.parseDouble(balance);
            // The balance comes from the stored preference string, which setDataToServer and
            // UpadteWalletBalance overwrite.
            double wall = Double.parseDouble(mPrefSave.getString("wallet_Balance"));

            if (bal > wall){
                remain = bal - wall;
                Log.e("remain",remain+"");
                walletBalanceRemainingText.setText("Remaining Balance : ₹"+0);
                orderpaytypeid = 3;

            }else if (bal == wall){
                remain = bal - wall;
                Log.e("remain",remain+"");
                walletBalanceRemainingText.setText("Remaining Balance : ₹"+0);
                orderpaytypeid = 2;
            }else {

                Log.e("remain", remain + "");
                // Here remain is what would be left in the wallet after paying.
                remain = wall - bal;
                walletBalanceRemainingText.setText("Remaining Balance : ₹" + remain);
                orderpaytypeid = 2;
            }
        }else {
            orderpaytypeid = 1;
            walletBalanceRemainingText.setVisibility(View.INVISIBLE);
        }
    }

    private void addDataToSpinner() {

        // The placeholder at 0 has no code, so selecting it sets operator_code to null.
        mAreaSpinner.add(0, "Operator");
        mAreaSpinner.add(1, "AIRTEL LANDLINE AND BROADBAND");
        mAreaSpinner.add(2, "BSNL LANDLINE AND BROADBAND");
        mAreaSpinner.add(3, "RELIANCE LANDLINE");
        mAreaSpinner.add(4, "TATA LANDLINE");
        mAreaSpinner.add(5, "MTNL DELHI LANDLINE");
        mAreaSpinner.add(6, "TIKONA INTERNET");


        // The same six name-to-code pairs as the if-chain in the selection listener.
        mAreaHashMap.put("AIRTEL LANDLINE AND BROADBAND","ATL");
        mAreaHashMap.put("BSNL LANDLINE AND BROADBAND","BSL");
        mAreaHashMap.put("RELIANCE LANDLINE","RCOM");
        mAreaHashMap.put("TATA LANDLINE","TIL");
        mAreaHashMap.put("MTNL DELHI LANDLINE","MTDL");
        mAreaHashMap.put("TIKONA INTERNET","TIK");


        // The adapter shows mAreaSpinner in list order, so each spinner position equals its list
        // index.
        MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(this, android.R.layout.simple_spinner_item, mAreaSpinner);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mDthSpinner.setAdapter(adapter);
    }

    /**
     * Builds the order body from the trimmed field texts, operator_code and the promo state, then
     * posts it. For each data entry with status "OK", it stores walletamount as the wallet
     * balance, keeps ordermainid and orderamount, opens WebviewPaymentActivity and finishes. If no
     * entry is OK, the activity stays open and the server's Message is toasted.
     */
    private void setDataToServer() {
        pd.setMessage("Loading");
        pd.show();
        JSONObject json = new JSONObject();

        try {
            json.put("sessid",mPrefSave.getString("message"));
            json.put("ordertypeid",7);
            json.put("orderamount",mEnterAmount.getText().toString().trim());
            json.put("refdatadetails",mLandLinePhoneNo.getText().toString().trim());
            // Never null here, because the pay click refuses a null operator.
            json.put("operatorcode",operator_code);
            json.put("acountno",mCustomerccountNumber.getText().toString().trim());
            json.put("stdcode",mStdCode.getText().toString().trim());

            // With a promo applied, isoffer is "1" and the applied code is sent; otherwise isoffer
            // is "0" and the code is empty.
            if (isPromoApplied){
                json.put("isoffer","1");
                json.put("offercode",appliedPromocode);
            }else{
                json.put("isoffer","0");
                json.put("offercode","");
            }

            Log.e("json",withoutSessionId(json));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequestwallet = new JsonObjectRequest(Request.Method.POST,
                Urls.create_land_broadband
                ,
                json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("resopp",response.toString());
                        pd.dismiss();

                        try {
                            // A reply without a data array throws here. The exception is caught
                            // and control falls through to the toast below.
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i< jsonArray.length();i++) {

                                JSONObject jsonObject = jsonArray.optJSONObject(i);
                                String orderstatus = jsonObject.optString("status");

                                // Entries with any other status are skipped.
                                if (orderstatus.equals("OK")){

                                    String walletAmount = jsonObject.optString("walletamount");
                                    ordermainid = jsonObject.optString("ordermainid");
                                    orderamount= jsonObject.optString("orderamount");
                                    // The balance the server returns replaces the stored one
                                    // before payment starts.
                                    mPrefSave.setString("wallet_Balance", walletAmount);
                                    Log.e("orderamount",walletAmount+"  "+orderamount+"  "+ordermainid);

                                    Intent intent = new Intent(BroadBAndActivity.this, WebviewPaymentActivity.class);
                                    intent.putExtra("sessid", mPrefSave.getString("message"));
                                    // The pay type is sent as text and reflects the checkbox state
                                    // when the reply arrives.
                                    intent.putExtra("orderpaytypeid", "" + orderpaytypeid);
                                    intent.putExtra("ordermainid", ordermainid);
                                    intent.putExtra("orderamount", orderamount);
                                    startActivity(intent);
                                    finish();
                                }


                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // No entry was OK (or no data came): the server's message says why.
                        if (!isFinishing()) {
                            Toast.makeText(BroadBAndActivity.this, response.optString("Message"), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure closes the dialog and shows a generic message; the form stays
                // filled so the user can try again.
                pd.dismiss();
                Toast.makeText(BroadBAndActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // 30-second timeout with no retries, so an order is not posted twice by the retry policy.
        jsonObjectRequestwallet.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestwallet, "get_number_property");
    }

    /**
     * Posts the given pay type together with the ordermainid and orderamount kept from
     * setDataToServer, so it depends on an OK order reply having filled them. For type 2, Status
     * "1" refreshes the wallet, toasts the message, opens OrderHistory and finishes; any other
     * status refreshes the wallet, finishes and toasts. For any other type, each data entry's
     * txtiddetails opens PayUPaymentActivity with the stored amount. A network error does nothing.
     */
    private void createPayUTransactionId(int oderpaytypeid){
        JSONObject jsonObjPay = new JSONObject();
        try {
            jsonObjPay.put("sessid",mPrefSave.getString("message"));
            jsonObjPay.put("orderpaytypeid",oderpaytypeid);
            jsonObjPay.put("ordermainid",ordermainid);
            jsonObjPay.put("orderamount",orderamount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("json",withoutSessionId(jsonObjPay));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Urls.order_pay_type, jsonObjPay, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();

                Log.e("responce trans",response.toString());
                Log.e("urls pay",Urls.order_pay_type);
                // Formats the current time as day/month/year with a 24-hour clock, for the
                // OrderHistory extra.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());

                // Compares against the argument, not the orderpaytypeid field.
                if (oderpaytypeid==2){

                    String Status = response.optString("Status");
                    String messageRevert = response.optString("Message");

                    if (Status.equals("1")) {

                        UpadteWalletBalance();

                        Toast.makeText(BroadBAndActivity.this, messageRevert + "", Toast.LENGTH_SHORT).show();

                        Intent i = new Intent(BroadBAndActivity.this, OrderHistory.class);
                        i.putExtra("number", mEnterAmount.getText().toString().trim());
                        i.putExtra("type", "prepaid");

                        i.putExtra("dateAndTime", currentDateandTime);
                        i.putExtra("ordertype", "2");
                        i.putExtra("orderid", ordermainid);

                        startActivity(i);
                        finish();

                    }else {

                        // The wallet is refreshed on failure as well, so the shown balance follows
                        // the server either way.
                        UpadteWalletBalance();
                        finish();
                        Toast.makeText(BroadBAndActivity.this, messageRevert+"", Toast.LENGTH_SHORT).show();
                    }

                }else{

                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // Starts one PayU screen per data entry, and this activity is not
                        // finished, so going back returns here.
                        for (int i = 0; i< jsonArray.length();i++) {

                            JSONObject jsonObject = jsonArray.optJSONObject(i);

                            transId = jsonObject.optString("txtiddetails");

                            Log.e("orderpaytypeid",orderpaytypeid+"");

                            Intent intent = new Intent(BroadBAndActivity.this, PayUPaymentActivity.class);
                            intent.putExtra("ammount",orderamount);
                            intent.putExtra("transactionId",transId);
                            intent.putExtra("product_info","prepaid Recharge");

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
     * Posts the session id to fetch the wallet balance. For each data entry, it stores
     * walletamount under "wallet_Balance" and writes it into the static balance views of
     * HomeFragment and ProfileFragment, so those views must exist when the reply arrives. A reply
     * without data, or a network error, changes nothing.
     */
    private void UpadteWalletBalance(){

        JSONObject jsonBalance = new JSONObject();
        try {
            jsonBalance.put("sessid",mPrefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Urls.get_wallet_balance, jsonBalance, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i< jsonArray.length();i++) {

                        JSONObject jsonObject = jsonArray.optJSONObject(i);

                        walletBalanceText = jsonObject.optString("walletamount");
                        mPrefSave.setString("wallet_Balance",walletBalanceText);
                        // The home label adds a "Wallet Balance: " prefix, while the profile label
                        // shows only the rupee sign and the amount.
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
