/*
 * Runs a DTH recharge screen. The user types a subscriber number, and once it reaches ten
 * characters a server lookup selects the matching operator and circle in two spinners and enables
 * them. An amount can be typed or picked from a plan screen opened for the chosen operator's
 * number, and a promo code can be checked against the server before ordering. The wallet checkbox
 * splits the amount between the wallet and another payment, and records the choice in
 * orderpaytypeid and remain. Pay validates the fields and posts an order; on an "OK" reply it
 * hands the order id, amount and pay type to a web payment screen and closes. All requests go
 * through the shared Volley queue of MyApplication, and their replies update fields and views of
 * this activity.
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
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
import com.fensalin.Batwa.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DthRechargeActivity extends AppCompatActivity {


    /**
     * Promo widgets. The edit-text row and the message row are shown one at a time and are swapped
     * by the apply and clear buttons.
     */
    private Button clear_promo2_dth, apply_mobile_dth;
    private TextView promo_msg_dth;
    private EditText coupon_dth;
    private RelativeLayout coupan_edit_text_layout_dth, promocode_msg_layout_dth;
    private TextView walletRemainingBalance, walletBalanceTextHome;
    /**
     * Request code for the plan screen, matched in onActivityResult so that only that screen's
     * result fills the amount.
     */
    private static final int PLAN_REQUEST = 1;
    private EditText mEnterAmmount;
    private Button mPayAmmount, PlanButton;
    private TextInputLayout mSubscriberNumberLayout, mEnterAmmountLayout;
    private SharedPrefSave mPrefSave;
    private Spinner mOperator, CircleEdit;
    private ProgressDialog pd;
    /**
     * Maps an operator code to its display name, which turns the lookup's operator_code into a
     * spinner entry. For example, code "AD" gives the name at index 1 of dthOperatorList.
     */
    private HashMap<String, String> dth_operators = new HashMap<>();
    /**
     * The inverse of dth_operators, mapping a display name back to its code, so each of the six
     * entries round-trips. The "Operator" placeholder has no entry, so selecting it yields a null
     * operatorId.
     */
    private HashMap<String, String> dth_operatorsName = new HashMap<>();
    /**
     * Maps a circle code from the lookup to the circle name shown in the spinner; each code from 0
     * to 23 maps to one name.
     */
    private HashMap<Integer, String> mCirlceCode = new HashMap<>();
    /**
     * Maps a display name to the number sent to the plan screen, 93 to 98 in spinner order.
     */
    private HashMap<String, Integer> dth_operator_number = new HashMap<>();
    private AutoCompleteTextView mSubscriberNumber;
    private CheckBox mWalletBalanceCheckBox;
    private TextView walletBalance;
    /**
     * orderpaytypeid is 1 while the wallet checkbox is off, 2 when the wallet covers the whole
     * amount and 3 when it covers only part. checkbox_clickeddth sets it and createUniqueId
     * forwards it. The start value 1 matches the unticked checkbox.
     */
    private int orderpaytypeid = 1, oprator_circle_number = 97;
    private String operatorId;
    private String operatorIdname, ordermainid, orderamount, transid, transId, walletBalanceText;
    /**
     * Spinner contents in display order, with a placeholder at index 0, so a real selection is
     * always index 1 or more.
     */
    private ArrayList<String> dthOperatorList = new ArrayList<>();
    private ArrayList<String> circleSpinnerData = new ArrayList<>();
    /**
     * clicked guards the pay button against sending a second order while one is pending.
     */
    private boolean clicked = false;
    /**
     * remain holds the amount still to pay elsewhere when the amount exceeds the wallet, or the
     * wallet left over when it does not; see checkbox_clickeddth.
     */
    private double remain = 0;
    /**
     * isPromoApplied and appliedPromocode are set only by a successful promo check and cleared
     * only by the clear button. The code sent with an order is therefore the one the server
     * accepted, even if the field text changed afterwards.
     */
    private boolean isPromoApplied = false;
    private String appliedPromocode = "";

    /**
     * Wires views and listeners, and fills the operator and circle tables. Both spinners start
     * disabled until a subscriber lookup succeeds.
     */
    @Override

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth_recharge);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_dth);
        setSupportActionBar(toolbar);
        toolbar.setTitle("DTH Recharge");

        mEnterAmmount = (EditText) findViewById(R.id.recharge_amount_dth);
        PlanButton = (Button) findViewById(R.id.plan_mobile_dth);
        mSubscriberNumber = (AutoCompleteTextView) findViewById(R.id.subscriber_auto_complete_text_view_dth);
        mPayAmmount = (Button) findViewById(R.id.pay_recharge_dth);
        mSubscriberNumberLayout = (TextInputLayout) findViewById(R.id.subscriberEditTxtInputLayout);
        mEnterAmmountLayout = (TextInputLayout) findViewById(R.id.amountEditTxtInputLayout_dth);
        mOperator = (Spinner) findViewById(R.id.dthoperator);
        CircleEdit = (Spinner) findViewById(R.id.dthcircle);
        mWalletBalanceCheckBox = (CheckBox) findViewById(R.id.rechargewallet_checkbox);
        walletBalance = (TextView) findViewById(R.id.dth_wallet_balance_text_view);
        walletRemainingBalance = (TextView) findViewById(R.id.dth_wallet_remaining_balance_text_view);

        // promocode
        coupon_dth = (EditText) findViewById(R.id.coupon_dth);
        apply_mobile_dth = (Button) findViewById(R.id.apply_mobile_dth);
        promocode_msg_layout_dth = (RelativeLayout) findViewById(R.id.promocode_msg_layout_dth);
        coupan_edit_text_layout_dth = (RelativeLayout) findViewById(R.id.coupan_edit_text_layout_dth);
        promo_msg_dth = (TextView) findViewById(R.id.promo_msg_dth);
        clear_promo2_dth = (Button) findViewById(R.id.clear_promo2_dth);

        // The message row stays hidden until a promo check returns.
        promocode_msg_layout_dth.setVisibility(View.GONE);

        // Clear is the only way back to the edit row once a check has run, since both a passed and
        // a failed check hide the edit row.
        clear_promo2_dth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon_dth.setText("");
                promo_msg_dth.setText("");
                isPromoApplied = false;
                appliedPromocode = "";
                promocode_msg_layout_dth.setVisibility(View.GONE);
                coupan_edit_text_layout_dth.setVisibility(View.VISIBLE);

            }
        });

        apply_mobile_dth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty to call the server, because the check sends the
                // amount and the code together. The remaining branches pick a toast according to
                // which field is empty.
                if (!coupon_dth.getText().toString().equals("") && !mEnterAmmount.getText().toString().equals("")) {
                    checkPromocode();

                } else if (coupon_dth.getText().toString().equals("") && mEnterAmmount.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter amount and promocode", Toast.LENGTH_SHORT).show();
                } else if (mEnterAmmount.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter promocode", Toast.LENGTH_SHORT).show();

                }
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A promo code passed in the launching intent only prefills the field; the user still
            // has to press apply to verify it.
            if (bundle.getString("promo_code") != null) {
                coupon_dth.setText(bundle.getString("promo_code"));

            }
        }
        // promocode

        pd = new ProgressDialog(this);
        // One watcher serves both fields. onTextChanged tells them apart and runs either the
        // lookup or the wallet split.
        mSubscriberNumber.addTextChangedListener(mTextWatcher);
        mEnterAmmount.addTextChangedListener(mTextWatcher);
        mPrefSave = SharedPrefSave.getInstance(this);
        // Both spinners stay disabled and unclickable until getnumberproperty selects values from
        // the server reply and re-enables them.
        mOperator.setEnabled(false);
        CircleEdit.setEnabled(false);
        mOperator.setClickable(false);
        CircleEdit.setClickable(false);
        // The operator and circle maps and lists must be filled before any lookup reply indexes
        // into them, which is why these calls come before the user can type.
        dthOperatorFinder();
        addCircleCodeData();
        mOperator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, which has no code in dth_operatorsName, so
                // operatorId becomes null until a real operator is picked. A selection made by the
                // lookup reply also reaches this listener and sets operatorId to the same code it
                // just read.
                operatorIdname = dthOperatorList.get(position);
                operatorId = dth_operatorsName.get(operatorIdname);
                Log.e("dth_operatorsName", operatorIdname + operatorId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The wallet figure is read from preferences once, here. Later balance updates in this
        // class write to preferences and to other views, but not to this text.
        walletBalance.setText("\u20B9" + mPrefSave.getString("wallet_Balance"));
        mPayAmmount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkValid runs first, so an empty field shows its error and no order or
                // progress dialog is started.
                if (checkValid()) {
                    // clicked stays set while an order request is out, and later taps just show
                    // the toast; a failed or refused order clears it, so the order can be sent again.
                    if (!clicked) {

                        // The request is queued before clicked is set. Volley delivers replies on
                        // the UI thread, so a reply cannot clear clicked until this handler has
                        // returned.
                        createUniqueId();
                        pd.setMessage("loading");
                        pd.show();
                        clicked = true;
                    } else
                        Toast.makeText(DthRechargeActivity.this, "Request is being processed", Toast.LENGTH_SHORT).show();
                }
            }
        });

        PlanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This needs a real operator chosen. The placeholder has no number here, so it only
                // asks for one. The field default of 97 is always overwritten at this point.
                if (!dth_operator_number.containsKey(operatorIdname)) {
                    Toast.makeText(DthRechargeActivity.this, "Please select operator", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: with the operator at spinner index 5 chosen, the number 97 is passed to
                // the plan screen under "operatorNumber".
                oprator_circle_number = dth_operator_number.get(operatorIdname);
                Log.e("aaaa", operatorId + oprator_circle_number);
                Intent i1 = new Intent(DthRechargeActivity.this, PlanDthActivity.class);
                i1.putExtra("operatorNumber", oprator_circle_number);
                startActivityForResult(i1, PLAN_REQUEST);
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked plan's amount, handed back by DthPlanAdatpter.
        if (requestCode == PLAN_REQUEST && resultCode == RESULT_OK) {
            // The returned text replaces the amount, which fires mTextWatcher and so updates the
            // wallet checkbox and split.
            mEnterAmmount.setText(data.getStringExtra("amount"));
        }
    }

    /**
     * Posts the session id, the current amount, the code and category "3" to the promo endpoint,
     * showing the progress dialog until a reply or error arrives. The result is shown in the
     * message row, and only a success records the code for the order.
     */
    private void checkPromocode() {

        pd.setMessage("Verifying..");
        pd.show();
        JSONObject jsonObectId = new JSONObject();
        try {
            // The session id is kept in preferences under the key "message".
            jsonObectId.put("sessid", SharedPrefSave.getInstance(DthRechargeActivity.this).getString("message"));
            jsonObectId.put("order_amount", mEnterAmmount.getText().toString());
            jsonObectId.put("offer_code", coupon_dth.getText().toString());
            jsonObectId.put("category_id", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.check_promocode, jsonObectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                pd.dismiss();
                Log.e("resp", response.toString());
                try {


                    // Success needs both Message "Success" and Status "1"; anything else,
                    // including a reply without those keys, shows the invalid message. optString
                    // returns an empty string for a missing key, so this test does not throw.
                    if (response.optString("Message").equals("Success") && response.optString("Status").equals("1")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // Only the first data entry is read, for its discount_amount. If data is
                        // missing, getJSONArray throws and the catch only logs, so the dialog is
                        // closed and the rows stay unchanged.
                        JSONObject jsonObject = jsonArray.optJSONObject(0);

                        coupan_edit_text_layout_dth.setVisibility(View.GONE);
                        promocode_msg_layout_dth.setVisibility(View.VISIBLE);
                        promo_msg_dth.setTextColor(Color.parseColor("#2b6604"));
                        promo_msg_dth.setText("Success!\nCashback of Rs." + jsonObject.optString("discount_amount") + " will be credited to your wallet within 24 hours.");
                        appliedPromocode = coupon_dth.getText().toString();
                        isPromoApplied = true;
                    } else {
                        // A rejected code also hides the edit row but leaves isPromoApplied as it
                        // was, so the clear button must be used to enter another code.
                        coupan_edit_text_layout_dth.setVisibility(View.GONE);
                        promocode_msg_layout_dth.setVisibility(View.VISIBLE);
                        promo_msg_dth.setTextColor(Color.RED);
                        promo_msg_dth.setText("Invalid Promo code");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only logs and closes the dialog; the user sees no message and
                // the rows stay as they were.
                Log.e("error", error.toString());
                pd.dismiss();
            }
        });
        // Max retries 0 and backoff 0 keep Volley from resending this POST. The 30000 ms timeout is
        // handed to the HTTP stack unchanged.
        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");

    }

    /**
     * Shared by the subscriber and amount fields; only onTextChanged does any work.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // s is the text of the field that changed, so comparing its hash with each field's
            // current text picks which field fired.
            if (mSubscriberNumber.getText().hashCode() == s.hashCode()) {

                // The lookup starts each time the number reaches exactly ten characters, so
                // deleting and retyping the last digit sends it again. Shorter or longer numbers
                // send nothing.
                if (s.length() == 10) {
                    Utils.hideKeybaord(DthRechargeActivity.this, mSubscriberNumber);
                    pd.setMessage("Loading");
                    pd.show();
                    getnumberproperty();


                }
                // Any edit clears an earlier subscriber error set by checkValid.
                resetError(mSubscriberNumberLayout);
            } else if (mEnterAmmount.getText().hashCode() == s.hashCode()) {

                // Integer.parseInt throws NumberFormatException for text that is not a whole
                // number within int range, such as "10.5". Without a positive amount the checkbox
                // is unticked and disabled, and the wallet split follows every amount change.
                if (s.length() > 0 && Integer.parseInt(s.toString()) > 0) {
                    mWalletBalanceCheckBox.setEnabled(true);
                } else {
                    mWalletBalanceCheckBox.setChecked(false);
                    mWalletBalanceCheckBox.setEnabled(false);
                }
                // Called after the enable step, so an emptied amount has already unticked the box.
                // The split then takes the unticked branch without parsing the empty text.
                checkbox_clickeddth(mWalletBalanceCheckBox);
                resetError(mEnterAmmountLayout);

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Fills the three operator maps and the spinner list with the same six operators. Together
     * they convert a code from the server, a name from the spinner and a plan-screen number into
     * one another.
     */
    private void dthOperatorFinder() {
        dth_operators.put("AD", "AIRTEL DTH");
        dth_operators.put("TS", "TATASKY DTH");
        dth_operators.put("VT", "VIDEOCON DTH");
        dth_operators.put("BT", "RELIANCE BIG TV");
        dth_operators.put("DT", "DISHTV");
        dth_operators.put("SD", "SUN DTH");

        dth_operatorsName.put("AIRTEL DTH", "AD");
        dth_operatorsName.put("TATASKY DTH", "TS");
        dth_operatorsName.put("VIDEOCON DTH", "VT");
        dth_operatorsName.put("RELIANCE BIG TV", "BT");
        dth_operatorsName.put("DISHTV", "DT");
        dth_operatorsName.put("SUN DTH", "SD");

        dth_operator_number.put("AIRTEL DTH", 93);
        dth_operator_number.put("TATASKY DTH", 94);
        dth_operator_number.put("VIDEOCON DTH", 95);
        dth_operator_number.put("RELIANCE BIG TV", 96);
        dth_operator_number.put("DISHTV", 97);
        dth_operator_number.put("SUN DTH", 98);


        // Index 0 is the placeholder. The explicit indices keep spinner positions 1 to 6 aligned
        // with the plan numbers 93 to 98.
        dthOperatorList.add(0, "Operator");
        dthOperatorList.add(1, "AIRTEL DTH");
        dthOperatorList.add(2, "TATASKY DTH");
        dthOperatorList.add(3, "VIDEOCON DTH");
        dthOperatorList.add(4, "RELIANCE BIG TV");
        dthOperatorList.add(5, "DISHTV");
        dthOperatorList.add(6, "SUN DTH");

        MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(this, android.R.layout.simple_spinner_item, dthOperatorList);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mOperator.setAdapter(adapter);

    }

    /**
     * Circle codes are keyed by the lookup's numeric code, while the spinner list is ordered
     * differently, so a lookup goes from code to name to list index. For example, code 5 gives
     * "Andhra Pradesh", found at index 2, and code 0 gives "None" at index 24.
     */
    private void addCircleCodeData() {
        mCirlceCode.put(1, "Delhi/NCR");
        mCirlceCode.put(5, "Andhra Pradesh");
        mCirlceCode.put(19, "Assam");
        mCirlceCode.put(17, "Bihar & Jharkhand");
        mCirlceCode.put(23, "Chennai");
        mCirlceCode.put(8, "Gujarat");
        mCirlceCode.put(16, "Haryana");
        mCirlceCode.put(21, "Himachal Pradesh");
        mCirlceCode.put(22, "Jammu and Kashmir");
        mCirlceCode.put(7, "Karnataka");
        mCirlceCode.put(14, "Kerela");
        mCirlceCode.put(3, "Kolkata");
        mCirlceCode.put(2, "Mumbai");
        mCirlceCode.put(20, "North East");
        mCirlceCode.put(18, "Orissa");
        mCirlceCode.put(15, "Punjab");
        mCirlceCode.put(13, "Rajasthan");
        mCirlceCode.put(6, "Tamil Nadu");
        mCirlceCode.put(9, "Uttar Pradesh East");
        mCirlceCode.put(11, "Uttar Pradesh West");
        mCirlceCode.put(12, "West Bengel");
        mCirlceCode.put(4, "Maharashtra");
        mCirlceCode.put(10, "Madhya Pradesh");
        mCirlceCode.put(0, "None");

        // Index 0 is the "Circle" placeholder, which no code maps to.
        circleSpinnerData.add(0, "Circle");
        circleSpinnerData.add(1, "Delhi/NCR");
        circleSpinnerData.add(2, "Andhra Pradesh");
        circleSpinnerData.add(3, "Assam");
        circleSpinnerData.add(4, "Bihar & Jharkhand");
        circleSpinnerData.add(5, "Chennai");
        circleSpinnerData.add(6, "Gujarat");
        circleSpinnerData.add(7, "Haryana");
        circleSpinnerData.add(8, "Himachal Pradesh");
        circleSpinnerData.add(9, "Jammu and Kashmir");
        circleSpinnerData.add(10, "Karnataka");
        circleSpinnerData.add(11, "Kerela");
        circleSpinnerData.add(12, "Kolkata");
        circleSpinnerData.add(13, "Mumbai");
        circleSpinnerData.add(14, "North East");
        circleSpinnerData.add(15, "Orissa");
        circleSpinnerData.add(16, "Punjab");
        circleSpinnerData.add(17, "Rajasthan");
        circleSpinnerData.add(18, "Tamil Nadu");
        circleSpinnerData.add(19, "Uttar Pradesh East");
        circleSpinnerData.add(20, "Uttar Pradesh West");
        circleSpinnerData.add(21, "West Bengel");
        circleSpinnerData.add(22, "Maharashtra");
        circleSpinnerData.add(23, "Madhya Pradesh");
        circleSpinnerData.add(24, "None");


        MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(this, android.R.layout.simple_spinner_item, circleSpinnerData);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        CircleEdit.setAdapter(adapter);


    }

    /**
     * Uses the amount text and the stored wallet balance to choose the pay type and set remain.
     * The view argument is not read, and the amount watcher also calls this method.
     */
    public void checkbox_clickeddth(View view) {

        if (mWalletBalanceCheckBox.isChecked()) {
            walletRemainingBalance.setVisibility(View.VISIBLE);
            String balance = mEnterAmmount.getText().toString().trim();
            // Reached only when the box is checked. The watcher unticks the box whenever the
            // amount is empty or not positive, so this parse sees a non-empty amount.
            double bal = Double.parseDouble(balance);
            double wall = Double.parseDouble(mPrefSave.getString("wallet_Balance"));
            // Example: an amount of 500 and a wallet of 200 give remain 300 to pay by another
            // means, a shown wallet remainder of 0 and pay type 3.
            if (bal > wall) {
                remain = bal - wall;
                Log.e("remain", remain + "");
                walletRemainingBalance.setText("Remaining Balance : \u20b90");
                orderpaytypeid = 3;
            } else if (bal == wall) {
                remain = bal - wall;
                Log.e("remain", remain + "");
                walletRemainingBalance.setText("Remaining Balance : \u20b90");
                orderpaytypeid = 2;
            } else {
                Log.e("remain", remain + "");
                remain = wall - bal;
                walletRemainingBalance.setText("Remaining Balance : \u20b9" + remain);
                orderpaytypeid = 2;
            }
        } else {
            // Unticked means the whole amount goes through the other payment as type 1; remain
            // keeps its last value.
            orderpaytypeid = 1;
            walletRemainingBalance.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Posts the subscriber number with category 3 and, from the reply's data array, selects the
     * circle and operator spinners and enables the amount, the spinners and the plan button. The
     * dialog shown by the watcher is dismissed for each entry, on an empty array, on a JSON error
     * and on a network error.
     */
    private void getnumberproperty() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobileno", mSubscriberNumber.getText().toString());
            jsonObject.put("catID", 3);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("jssj", jsonObject.toString());
        Log.e("jssj", Urls.get_dth_operator_and_circle);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.get_dth_operator_and_circle, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONArray jsonArray = response.getJSONArray("data");
                    // Each entry overwrites the selections, so with several entries the last one
                    // wins.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String circleId = jsonObject.getString("circle_code");
                        int circle = Integer.parseInt(circleId);
                        // The circle goes from code to name to list position; for example "5"
                        // becomes index 2.
                        CircleEdit.setSelection(circleSpinnerData.indexOf(mCirlceCode.get(circle)));
                        operatorId = jsonObject.getString("operator_code");
                        // The operator goes from code to name to list position; for example "AD"
                        // becomes index 1. operatorId keeps the code for the order request.
                        mOperator.setSelection(dthOperatorList.indexOf(dth_operators.get(operatorId)));
                        mEnterAmmount.setEnabled(true);
                        CircleEdit.setEnabled(true);
                        mOperator.setEnabled(true);
                        PlanButton.setEnabled(true);
                        Log.e("abccc", operatorId);
                        Log.e("aababa", operatorId);
                        pd.dismiss();
                    }
                    if (jsonArray.length() == 0) {
                        pd.dismiss();
                        Toast.makeText(DthRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(DthRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(DthRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Posts the order with order type 3, the full typed amount, the subscriber number, the
     * operator code and the promo flag and code. An "OK" reply stores the returned wallet amount,
     * opens the web payment screen and closes this one.
     */
    private void createUniqueId() {

        String payAmount = mEnterAmmount.getText().toString().trim();
        if (orderpaytypeid == 1) {
            payAmount = mEnterAmmount.getText().toString().trim();
        } else if (orderpaytypeid == 2) {
            payAmount = remain + "";
        } else {
            payAmount = remain + "";
        }
        JSONObject jsonObectId = new JSONObject();
        try {
            jsonObectId.put("sessid", SharedPrefSave.getInstance(DthRechargeActivity.this).getString("message"));
            jsonObectId.put("ordertypeid", 3);
            // The typed amount is sent as the order amount whatever the wallet split. The split
            // reaches the payment screen as orderpaytypeid.
            jsonObectId.put("orderamount", "" + mEnterAmmount.getText().toString().trim());
            jsonObectId.put("refdatadetails", mSubscriberNumber.getText().toString().trim());
            jsonObectId.put("operatorcode", operatorId);

            // isoffer is "1" only with a code the server accepted earlier, and the code sent is
            // that accepted code.
            if (isPromoApplied) {
                jsonObectId.put("isoffer", "1");
                jsonObectId.put("offercode", appliedPromocode);
            } else {
                jsonObectId.put("isoffer", "0");
                jsonObectId.put("offercode", "");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.create_id_tranaction_prepaid, jsonObectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                pd.dismiss();
                Log.e("resp", response.toString());
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // Only entries with status "OK" move on. Any other reply leaves the user
                        // on this screen with a message, and the order can be sent again.
                        if (jsonObject.optString("status").equals("OK")) {
                            String walletAmount = jsonObject.optString("walletamount");
                            ordermainid = jsonObject.optString("ordermainid");
                            orderamount = jsonObject.optString("orderamount");


                            // The wallet figure from the reply replaces the stored balance before
                            // the payment screen opens.
                            mPrefSave.setString("wallet_Balance", walletAmount);
                            Log.e("orderamount", walletAmount + "  " + orderamount + "  " + ordermainid);

                            Intent intent = new Intent(DthRechargeActivity.this, WebviewPaymentActivity.class);
                            intent.putExtra("sessid", mPrefSave.getString("message"));
                            intent.putExtra("orderpaytypeid", orderpaytypeid + "");
                            intent.putExtra("ordermainid", ordermainid);
                            intent.putExtra("orderamount", orderamount);
                            startActivity(intent);
                            // Finishing here ends the flow on this screen, so clicked is not reset
                            // after a success.
                            finish();


                        }
                    }
                    // ordermainid stays null unless an OK entry was found, and that is how a
                    // refused order is detected.
                    if (ordermainid == null) {
                        clicked = false;
                        Toast.makeText(DthRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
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
                clicked = false;
                Toast.makeText(DthRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");
    }

    /**
     * Posts the given pay type, the order id and the amount to the pay-type endpoint. When the
     * field orderpaytypeid is 2, the reply's Status and Message drive a wallet refresh and either
     * the order history screen or closing. Otherwise txtiddetails is read from each data entry,
     * and the payment activity opens with the amount and transaction id.
     */
    private void createPayUTransactionId(final int oderpaytypeid) {
        JSONObject jsonObjPay = new JSONObject();
        try {           //sessid  orderpaytypeid  ordermainid orderamount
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
                Log.e("responce trans", response.toString());
                Log.e("urls pay", Urls.order_pay_type);

                // The timestamp is taken when the reply arrives and is passed to order history as
                // dateAndTime.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());

                if (orderpaytypeid == 2) {
                    String Status = response.optString("Status");
                    String messageRevert = response.optString("Message");
                    // Status "1" means success. Both outcomes refresh the wallet, but only success
                    // opens order history.
                    if (Status.equals("1")) {
                        UpadteWalletBalance();
                        Toast.makeText(DthRechargeActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(DthRechargeActivity.this, OrderHistory.class);
                        // "number" carries the typed amount text.
                        i.putExtra("number", mEnterAmmount.getText().toString().trim());
                        i.putExtra("type", "prepaid");
                        i.putExtra("dateAndTime", currentDateandTime);
                        i.putExtra("ordertype", "2");
                        i.putExtra("orderid", ordermainid);
                        startActivity(i);
                        finish();
                        pd.dismiss();

                    } else {
                        UpadteWalletBalance();
                        finish();
                        Toast.makeText(DthRechargeActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            // Each data entry starts its own payment activity with its own
                            // txtiddetails.
                            transId = jsonObject.optString("txtiddetails");
                            Log.e("orderpaytypeid", oderpaytypeid + "");
                            Intent intent = new Intent(DthRechargeActivity.this, PayUPaymentActivity.class);
                            intent.putExtra("ammount", orderamount);
                            intent.putExtra("transactionId", transId);
                            intent.putExtra("product_info", "prepaid Recharge");
                            startActivity(intent);
                            pd.dismiss();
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Fetches the wallet amount for the session and writes it to preferences and to the balance
     * views of the home and profile fragments. Errors are ignored.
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
                        // These are static fields of the fragment classes, written to directly
                        // from here for each data entry.
                        HomeFragment.walletBalanceTextView.setText("Wallet Balance: \u20B9" + walletBalanceText);
                        ProfileFragment.user_profile_walet_balance_text.setText("\u20B9" + walletBalanceText);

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

    /**
     * Checks the subscriber number before the amount and stops at the first failure, so at most
     * one field shows an error and takes focus.
     */
    private boolean checkValid() {
        boolean valid = true;
        if (mSubscriberNumber.getText().toString().isEmpty()) {
            mSubscriberNumberLayout.setError("Please enter your Subscriber Id .");
            mSubscriberNumber.requestFocus();
            valid = false;
        } else {
            resetError(mSubscriberNumberLayout);
            if (mEnterAmmount.getText().toString().isEmpty()) {

                mEnterAmmountLayout.setError("Please enter Amount");
                mEnterAmmount.requestFocus();
                valid = false;
            } else {
                resetError(mEnterAmmountLayout);
                // Only the exact text "0" is refused here; text such as "00" or "5" passes this
                // check.
                if (mEnterAmmount.getText().toString().equals("0")) {
                    mEnterAmmountLayout.setError("Please enter Amount more than ₹10.");
                    mEnterAmmount.requestFocus();
                    valid = false;
                } else {
                    resetError(mEnterAmmountLayout);
                }

            }

        }
        return valid;

    }

    /**
     * Clears the message and also disables the error slot, so the error line no longer shows under
     * the field.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }
}
