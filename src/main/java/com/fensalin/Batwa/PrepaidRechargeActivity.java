/*
 * Runs a prepaid mobile recharge screen. A ten-digit number starts a server lookup that selects
 * the circle and operator spinners; the user then enters an amount, may verify a promo code and
 * may tick the wallet box, and the pay button creates an order on the server. The watcher, spinner
 * listeners and click handlers share state through fields: operatorId and circle come from the
 * lookup, orderpaytypeid and remain from the wallet split, isPromoApplied and appliedPromocode
 * from the promo check, and ordermainid from the order reply. An order reply with an OK row opens
 * the web payment screen and finishes this activity. Each request is a Volley JSON POST, and all
 * but the number lookup carry the session id stored under the preference key message.
 */
package com.fensalin.Batwa;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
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
import com.fensalin.Batwa.Utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the pay and browse-plan buttons, which onCreate registers;
 * see onClick.
 */
public class PrepaidRechargeActivity extends AppCompatActivity implements View.OnClickListener {
    private SharedPrefSave mPrefSave;
    private TextView walletRemainingBalance;
    private TextView walletBalance;
    private Spinner operatorEdit, CircleEdit;
    /**
     * These are static, so other classes can reach the amount and number fields. onCreate
     * reassigns them each time, so they point at the views of the most recently created instance.
     */
    public static EditText mEnterAmount, mMobileNumber;
    private Button mContinuePayment;
    /**
     * Set to the circle name at the selected spinner position, not to a numeric code.
     */
    private String circle_code_num;
    private TextInputLayout mobileNoEditTextInputLayout, rechargeAmountEditTextInputLayout;
    /**
     * Numeric circle code from the last lookup reply, 0 until one arrives. The plan screen
     * receives this value, not the circle spinner's choice.
     */
    private int circle = 0;
    /**
     * Lookup tables filled in onCreate. mCirlceCode maps a numeric circle code to its display
     * name, mOpratorCode maps an operator code to its name, operatorCoData maps the name back to
     * the code, and the two *_number maps go from a name to a numeric code.
     */
    private HashMap<Integer, String> mCirlceCode = new HashMap<>();
    private HashMap<String, String> mOpratorCode = new HashMap<>();
    private HashMap<String, String> operatorCoData = new HashMap<>();
    private Button mBrowserPlan;
    private HashMap<String, Integer> operator_code_number = new HashMap<>();
    private HashMap<String, Integer> circle_code_number = new HashMap<>();
    /**
     * operatorId is the operator code sent with the order. The lookup reply and the spinner
     * listener both set it, and whichever runs last wins. ordermainid and orderamount come from
     * the order reply.
     */
    private String operatorId, transId, orderamount, ordermainid, operatorIdname;
    /**
     * orderpaytypeid holds the wallet split from checkbox_clicked. It is 1 with the box unticked,
     * 2 when the stored balance covers the amount, and 3 when the amount exceeds it. It starts at
     * 1.
     */
    private int orderpaytypeid = 1, opertaor_code_number_hash = 0, oprator_circle_number;
    private ArrayList<String> opertaorSpinnerData = new ArrayList<>();
    private ArrayList<String> circleSpinnerData = new ArrayList<>();
    private static final int PICK_CONTACT = 1;
    private ProgressDialog pd;
    /**
     * Set once the order request is queued. It is cleared when the order fails or the reply has no
     * OK row, so the pay button can try again.
     */
    private boolean clicked = false;
    private CheckBox mWalletBalanceCheckBox;
    /**
     * Amount still to pay by other means when orderpaytypeid is 3, or the balance left after
     * paying when it is 2.
     */
    private double remain = 0;
    private String walletBalanceText;
    private TextView walletBalanceTextHome;
    private Button mApplyCoupon;
    private EditText coupon;
    private TextView promo_msg;
    private RelativeLayout promocode_msg_layout, coupan_edit_text_layout;
    private Button apply_mobile;
    private Button clear_promo2;
    /**
     * Set only by a successful promo check and cleared by the clear button. createUniqueId reads
     * it to decide which offer fields it sends.
     */
    private boolean isPromoApplied = false;
    private String appliedPromocode = "";

    /**
     * One watcher serves both the number field and the amount field. Each callback tells them
     * apart by comparing the hash code of the changed text with that of each field's current text.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            if (mMobileNumber.getText().hashCode() == s.hashCode()) {
                // Reaching exactly ten characters starts the operator lookup, and the reply
                // handler in getnumberproperty dismisses the dialog shown here. Deleting a digit
                // and typing it again fires a new lookup, and so does a number filled in by the
                // contact picker.
                if (s.length() == 10) {
                    Utils.hideKeybaord(PrepaidRechargeActivity.this, mMobileNumber);
                    pd.setMessage("Loading");
                    pd.show();
                    getnumberproperty();
                }
                // Any edit to the number clears an error left on it by checkValid.
                resetError(mobileNoEditTextInputLayout);
            } else if (mEnterAmount.getText().hashCode() == s.hashCode()) {
                // The wallet box is enabled while a positive amount is typed; any other amount
                // unticks and disables it. The wallet split follows every amount change.
                if(s.length() > 0 && Integer.parseInt(s.toString()) > 0) {
                    mWalletBalanceCheckBox.setEnabled(true);
                } else {
                    mWalletBalanceCheckBox.setChecked(false);
                    mWalletBalanceCheckBox.setEnabled(false);
                }
                checkbox_clicked(mWalletBalanceCheckBox);
                resetError(rechargeAmountEditTextInputLayout);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepaid_recharge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_prepaid);
        setSupportActionBar(toolbar);
        toolbar.setTitle("PrePaid Recharge");
        mEnterAmount = (EditText) findViewById(R.id.recharge_amount);
        mMobileNumber = (EditText) findViewById(R.id.rechargemobile_no);
        mContinuePayment = (Button) findViewById(R.id.pay_recharge);
        mobileNoEditTextInputLayout = (TextInputLayout) findViewById(R.id.mobileEditTxtInputLayout);
        rechargeAmountEditTextInputLayout = (TextInputLayout) findViewById(R.id.amountEditTxtInputLayout);
        operatorEdit = (Spinner) findViewById(R.id.operator);
        CircleEdit = (Spinner) findViewById(R.id.circle_pre);
        // The spinners start disabled. Only a lookup reply with at least one row enables them,
        // together with the amount field and the plan button.
        operatorEdit.setEnabled(false);
        CircleEdit.setEnabled(false);
        operatorEdit.setClickable(false);
        CircleEdit.setClickable(false);

        mWalletBalanceCheckBox = (CheckBox) findViewById(R.id.prepaid_rechargewallet_checkbox);
        walletBalance = (TextView) findViewById(R.id.pre_wallet_balance_text_view);
        walletRemainingBalance = (TextView) findViewById(R.id.pre_wallet_remaining_balance_text_view);

        mBrowserPlan = (Button) findViewById(R.id.plan_mobile);
        coupon = (EditText) findViewById(R.id.coupon);
        apply_mobile = (Button) findViewById(R.id.apply_mobile);
        promocode_msg_layout = (RelativeLayout) findViewById(R.id.promocode_msg_layout);
        coupan_edit_text_layout = (RelativeLayout) findViewById(R.id.coupan_edit_text_layout);
        promo_msg = (TextView) findViewById(R.id.promo_msg);
        clear_promo2 = (Button) findViewById(R.id.clear_promo2);
        // The message area starts hidden. The promo reply swaps it with the coupon input, and the
        // clear button below swaps them back.
        promocode_msg_layout.setVisibility(View.GONE);
        clear_promo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets all promo state, so the next order is sent with isoffer 0 and an empty
                // offercode.
                coupon.setText("");
                promo_msg.setText("");
                isPromoApplied = false;
                appliedPromocode = "";
                promocode_msg_layout.setVisibility(View.GONE);
                coupan_edit_text_layout.setVisibility(View.VISIBLE);
            }
        });

        apply_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server is called only when both the coupon and the amount are non-empty.
                // Otherwise a toast names whichever is missing, or both.
                if (!coupon.getText().toString().equals("") && !mEnterAmount.getText().toString().equals("")) {
                    checkPromocode();
                } else if (coupon.getText().toString().equals("") && mEnterAmount.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter amount and promocode", Toast.LENGTH_SHORT).show();
                } else if (mEnterAmount.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Please enter promocode", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // A promo_code extra only fills in the coupon box. It is not verified until the apply
        // button is pressed.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.getString("promo_code")!= null) {
                coupon.setText(bundle.getString("promo_code"));
            }
        }

        // The dialog must exist before the watchers are attached, because the number watcher shows
        // it.
        pd = new ProgressDialog(this);
        mMobileNumber.addTextChangedListener(mTextWatcher);
        mEnterAmount.addTextChangedListener(mTextWatcher);
        mPrefSave = SharedPrefSave.getInstance(this);
        mContinuePayment.setOnClickListener(this);
        mBrowserPlan.setOnClickListener(this);
        addCircleCodeData();
        addOperatorCodeData();
        // Shows the balance stored under wallet_Balance. checkbox_clicked parses the same value as
        // a double, so it must hold a number when the box is ticked.
        walletBalance.setText("\u20B9" + mPrefSave.getString("wallet_Balance"));
        operatorEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen name to its operator code. The placeholder at position 0 has no
                // entry, so a selection there, such as the spinner's first layout, leaves
                // operatorId null. setSelection calls from the lookup reply also land here; for a
                // listed operator the name-to-code round trip gives back the same code.
                operatorIdname = opertaorSpinnerData.get(position);
                operatorId = operatorCoData.get(operatorIdname);
                Log.e("abc", "ddd" + operatorId + opertaor_code_number_hash);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right-hand drawable. The layout must set
                // one, because its bounds are read below.
                final int DRAWABLE_RIGHT = 2;

                // A tap on the right-hand drawable opens the contact picker
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Compares the raw X of the finger lift with the field's right edge minus the
                    // drawable width. Returning true consumes the tap, so the field does not also
                    // handle it.
                    if (event.getRawX() >= (mMobileNumber.getRight() - mMobileNumber.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        requestContactPermission();
                        return true;
                    }
                }
                return false;
            }
        });

        CircleEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a circle only records its name. The order request and the plan screen
                // do not read this value.
                circle_code_num = circleSpinnerData.get(position);
                Log.e("abc", "dddgraherst" + circle_code_num + "" + circle + "" + circle_code_number.get(circle_code_num));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Posts the amount and coupon to the promo endpoint under category 1 and shows the result in
     * place of the coupon input. Success needs both Message equal to Success and Status equal to
     * 1. The cashback shown comes from discount_amount in the first data row.
     */
    private void checkPromocode() {
        pd.setMessage("Verifying..");
        pd.show();

        JSONObject jsonObectId = new JSONObject();
        try {
            jsonObectId.put("sessid", SharedPrefSave.getInstance(this).getString("message"));
            jsonObectId.put("order_amount", mEnterAmount.getText().toString());
            jsonObectId.put("offer_code", coupon.getText().toString());
            jsonObectId.put("category_id", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("pr_req", jsonObectId.toString());

        JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.check_promocode, jsonObectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("resp", response.toString());
                try {
                    if (response.optString("Message").equals("Success") && response.optString("Status").equals("1")) {

                        JSONObject jsonObject = response.getJSONArray("data").optJSONObject(0);
                        coupan_edit_text_layout.setVisibility(View.GONE);
                        promocode_msg_layout.setVisibility(View.VISIBLE);
                        promo_msg.setTextColor(Color.parseColor("#2b6604"));
                        promo_msg.setText("Success!\nCashback of Rs." + jsonObject.optString("discount_amount") + " will be credited to your wallet within 24 hours.");
                        // The stored code is the coupon text when the reply arrives. Changing the
                        // amount afterwards does not clear isPromoApplied, so the order still
                        // carries a code that was checked against the earlier amount.
                        appliedPromocode = coupon.getText().toString();
                        isPromoApplied = true;
                    } else {
                        coupan_edit_text_layout.setVisibility(View.GONE);
                        promocode_msg_layout.setVisibility(View.VISIBLE);
                        promo_msg.setTextColor(Color.RED);

                        promo_msg.setText("Invalid Promo code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog. Promo state and the layouts stay as they
                // were.
                Log.e("error", error.toString());
                pd.dismiss();
            }
        });

        // A 30-second timeout with zero retries means the POST is sent once. Every request in this
        // activity uses the same queue tag.
        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");
    }

    /**
     * Works out the wallet split from the amount field and the stored balance and ignores its
     * argument. With a balance of 100: an amount of 150 sets remain to 50 and type 3 and shows 0
     * left; 100 sets remain to 0 and type 2; 60 sets remain to 40, shown as the balance left, and
     * type 2. Unticking resets the type to 1 and hides the line.
     */
    public void checkbox_clicked(View v) {
        if (mWalletBalanceCheckBox.isChecked()) {
            walletRemainingBalance.setVisibility(View.VISIBLE);
            String balance = mEnterAmount.getText().toString().trim();
            // The watcher unticks the box whenever the amount is empty or zero, and the box can
            // only be ticked while it is enabled. So the text parsed here is a positive integer
            // when the box is ticked.
            double bal = Double.parseDouble(balance);
            double wall = Double.parseDouble(mPrefSave.getString("wallet_Balance"));
            if (bal > wall) {
                remain = bal - wall;
                Log.e("remain", "" + remain);
                walletRemainingBalance.setText("Remaining Balance : \u20B9" + 0);
                orderpaytypeid = 3;
            } else if (bal == wall) {
                remain = bal - wall;
                Log.e("remain", "" + remain);
                walletRemainingBalance.setText("Remaining Balance : \u20B9" + 0);
                orderpaytypeid = 2;
            } else {
                Log.e("remain", "" + remain);
                remain = wall - bal;
                walletRemainingBalance.setText("Remaining Balance : \u20B9" + remain);
                orderpaytypeid = 2;
            }
        } else {
            orderpaytypeid = 1;
            walletRemainingBalance.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Creates the order on the server and, when the reply has an OK row, opens the web payment
     * screen. Types 1 and 2 send the typed amount, while type 3 sends remain as a double string:
     * an amount of 150 with a balance of 100 sends 50.0. The request also carries the number,
     * operatorId and the promo fields.
     */
    private void createUniqueId() {
        String ammount = mEnterAmount.getText().toString().trim();
        String payAmount = null;
        if (orderpaytypeid == 1) {
            payAmount = mEnterAmount.getText().toString().trim();
        } else if (orderpaytypeid == 2) {
            payAmount = mEnterAmount.getText().toString().trim();
        } else {
            payAmount = "" + remain;
        }

        JSONObject jsonObectId = new JSONObject();
        try {
            jsonObectId.put("sessid", SharedPrefSave.getInstance(this).getString("message"));
            jsonObectId.put("ordertypeid", 1);
            jsonObectId.put("orderamount", payAmount);
            jsonObectId.put("refdatadetails", mMobileNumber.getText().toString().trim());
            jsonObectId.put("operatorcode", operatorId);
            // The offer fields come from the last successful promo check, not from whatever is in
            // the coupon box now.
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

        Log.e("responce", jsonObectId.toString());
        // The dialog shown by onClick is closed before the request is queued, so no progress shows
        // while the order is pending. Only clicked blocks repeated taps.
        pd.dismiss();

        JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.create_id_tranaction_prepaid, jsonObectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("url", Urls.create_id_tranaction_prepaid);
                Log.e("resp", response.toString());

                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    int len = jsonArray.length();
                    Log.e("len", "" + len);
                    // Only rows with status "OK" set ordermainid, orderamount and the stored
                    // wallet balance. The payment screen below opens only after such a row.
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        String status = jsonObject.optString("status");
                        if (status.equals("OK")) {
                            String walletAmount = jsonObject.optString("walletamount");
                            ordermainid = jsonObject.optString("ordermainid");
                            orderamount = jsonObject.optString("orderamount");
                            mPrefSave.setString("wallet_Balance", walletAmount);
                            Log.e("orderamount", walletAmount + "  " + orderamount + "  " + ordermainid);

                        }
                    }
                    // ordermainid is a field, so it is still null here only when no order reply on
                    // this screen has had an OK row.
                    if (ordermainid == null) {
                        clicked = false;
                        Toast.makeText(PrepaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The payment screen receives the session, the pay type, the order id, and the
                    // orderamount from the reply rather than from the field. This activity then
                    // finishes, so back navigation does not return here.
                    Intent intent = new Intent(PrepaidRechargeActivity.this, WebviewPaymentActivity.class);
                    intent.putExtra("sessid", mPrefSave.getString("message"));
                    intent.putExtra("orderpaytypeid", "" + orderpaytypeid);
                    intent.putExtra("ordermainid", ordermainid);
                    intent.putExtra("orderamount", orderamount);
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                // Clearing clicked lets the pay button send a new order.
                clicked = false;
                Toast.makeText(PrepaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");
    }

    /**
     * Posts the pay type passed as the argument, ordermainid, and an amount worked out as in
     * createUniqueId. That amount and the reply branch both read the field orderpaytypeid, not the
     * argument. For type 2 the reply's Status decides the screen; otherwise each data row's
     * txtiddetails starts the payment activity from the Utils package with orderamount.
     */
    private void createPayUTransactionId(final int oderpaytypeid) {
        String ammount = mEnterAmount.getText().toString().trim();
        String payAmount = null;
        if (orderpaytypeid == 1) {
            payAmount = mEnterAmount.getText().toString().trim();
        } else if (orderpaytypeid == 2) {
            payAmount = mEnterAmount.getText().toString().trim();
        } else {
            payAmount = "" + remain;
        }
        JSONObject jsonObjPay = new JSONObject();
        try {
            jsonObjPay.put("sessid", mPrefSave.getString("message"));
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
                pd.dismiss();
                Log.e("responce trans", response.toString());
                Log.e("urls pay", Urls.order_pay_type);
                // Timestamp taken when the reply arrives and passed to order history as
                // dateAndTime.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());

                if (orderpaytypeid == 2) {
                    String Status = response.optString("Status");
                    String messageRevert = response.optString("Message");
                    // Status 1 refreshes the balance, shows the server message and opens order
                    // history with ordertype 2 and the order id. The number extra is filled from
                    // the amount field.
                    if (Status.equals("1")) {
                        UpadteWalletBalance();
                        Toast.makeText(PrepaidRechargeActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(PrepaidRechargeActivity.this, OrderHistory.class);
                        i.putExtra("number", mEnterAmount.getText().toString().trim());
                        i.putExtra("type", "prepaid");
                        i.putExtra("dateAndTime", currentDateandTime);
                        i.putExtra("ordertype","2");
                        i.putExtra("orderid", ordermainid);
                        startActivity(i);
                        finish();
                    } else {
                        // Any other status still refreshes the balance, then closes this screen
                        // and shows the server message.
                        UpadteWalletBalance();
                        finish();
                        Toast.makeText(PrepaidRechargeActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        // Each row starts the payment activity and calls finish, and each row
                        // overwrites transId. With several rows, several payment activities are
                        // started.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            transId = jsonObject.optString("txtiddetails");
                            Log.e("orderpaytypeid", "" + oderpaytypeid);
                            Intent intent = new Intent(PrepaidRechargeActivity.this, PayUPaymentActivity.class);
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

            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Fetches the current balance and writes it to the stored wallet_Balance and to the static
     * balance views of HomeFragment and ProfileFragment. Those views must already be assigned when
     * the reply arrives. Unlike the other requests here, this one keeps Volley's default retry
     * policy.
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
     * Fills three operator tables and the spinner list, with names as keys that must match exactly
     * across them. The maps hold 16 names, but the spinner lists only a placeholder and 14 of
     * them. Two mapped codes therefore have no row, and indexOf gives -1 for them in the lookup
     * reply. For example, code NA maps to None, which sits at position 13 and has plan number 0.
     */
    private void addOperatorCodeData() {

        mOpratorCode.put("IDX", "Idea");
        mOpratorCode.put("AT", "AIRTEL");
        mOpratorCode.put("AL", "Aircel");
        mOpratorCode.put("BS", "Bsnl");
        mOpratorCode.put("VF", "VODAFONE");
        mOpratorCode.put("TD", "TATA DOCOMO GSM");
        mOpratorCode.put("TI", "TATA DOCOMO CDMA");
        mOpratorCode.put("RG", "RELIANCE GSM");
        mOpratorCode.put("RL", "RELAINCE CDMA");
        mOpratorCode.put("MS", "MTS");
        mOpratorCode.put("UN", "Uninor");
        mOpratorCode.put("VD", "Videocon");
        mOpratorCode.put("MTM", "MTNL Mumbai");
        mOpratorCode.put("MTD", "MTNL Delhi");
        mOpratorCode.put("NA", "None");
        mOpratorCode.put("JO", "Jio");


        operatorCoData.put("Idea", "IDX");
        operatorCoData.put("AIRTEL", "AT");
        operatorCoData.put("Aircel", "AL");
        operatorCoData.put("Bsnl", "BS");
        operatorCoData.put("VODAFONE", "VF");
        operatorCoData.put("TATA DOCOMO GSM", "TD");
        operatorCoData.put("TATA DOCOMO CDMA", "TI");
        operatorCoData.put("RELIANCE GSM", "RG");
        operatorCoData.put("RELAINCE CDMA", "RL");
        operatorCoData.put("MTS", "MS");
        operatorCoData.put("Uninor", "UN");
        operatorCoData.put("Videocon", "VD");
        operatorCoData.put("MTNL Mumbai", "MTM");
        operatorCoData.put("MTNL Delhi", "MTD");
        operatorCoData.put("None", "NA");
        operatorCoData.put("Jio", "JO");

        // Numeric codes that onClick passes to PlanActivity as operatorCode, looked up by the
        // selected name.
        operator_code_number.put("Idea", 8);
        operator_code_number.put("AIRTEL", 28);
        operator_code_number.put("Aircel", 1);
        operator_code_number.put("Bsnl", 3);
        operator_code_number.put("VODAFONE", 22);
        operator_code_number.put("TATA DOCOMO GSM", 17);
        operator_code_number.put("TATA DOCOMO CDMA", 18);
        operator_code_number.put("RELIANCE GSM", 12);
        operator_code_number.put("RELAINCE CDMA", 13);
        operator_code_number.put("MTS", 10);
        operator_code_number.put("Uninor", 19);
        operator_code_number.put("Videocon", 5);
        operator_code_number.put("MTNL Mumbai", 6);
        operator_code_number.put("MTNL Delhi", 20);
        operator_code_number.put("None", 0);
        operator_code_number.put("Jio", 29);


        // Position 0 is a placeholder. It is a key in none of the maps, which is how onClick
        // detects that no operator is chosen.
        opertaorSpinnerData.add(0, "Operator");
        opertaorSpinnerData.add(1, "Idea");
        opertaorSpinnerData.add(2, "AIRTEL");
        opertaorSpinnerData.add(3, "Aircel");
        opertaorSpinnerData.add(4, "Bsnl");
        opertaorSpinnerData.add(5, "VODAFONE");
        opertaorSpinnerData.add(6, "TATA DOCOMO GSM");
        opertaorSpinnerData.add(7, "TATA DOCOMO CDMA");
        opertaorSpinnerData.add(8, "RELIANCE GSM");
        opertaorSpinnerData.add(9, "RELAINCE CDMA");
        opertaorSpinnerData.add(10, "MTS");
        opertaorSpinnerData.add(11, "MTNL Mumbai");
        opertaorSpinnerData.add(12, "MTNL Delhi");
        opertaorSpinnerData.add(13, "None");
        opertaorSpinnerData.add(14, "Jio");

        MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(this, android.R.layout.simple_spinner_item, opertaorSpinnerData);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        operatorEdit.setAdapter(adapter);

    }

    /**
     * Fills the circle tables: 24 numeric codes from 0 to 23 mapped to names and back, plus a
     * spinner list with a placeholder and the same 24 names. The lookup reply turns its
     * circle_code into a position through these tables: code 7 gives Karnataka, which indexOf
     * finds at position 10.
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

        circle_code_number.put("Delhi/NCR", 1);
        circle_code_number.put("Andhra Pradesh", 5);
        circle_code_number.put("Assam", 19);
        circle_code_number.put("Bihar & Jharkhand", 17);
        circle_code_number.put("Chennai", 23);
        circle_code_number.put("Gujarat", 8);
        circle_code_number.put("Haryana", 16);
        circle_code_number.put("Himachal Pradesh", 21);
        circle_code_number.put("Jammu and Kashmir", 22);
        circle_code_number.put("Karnataka", 7);
        circle_code_number.put("Kerela", 14);
        circle_code_number.put("Kolkata", 3);
        circle_code_number.put("Mumbai", 2);
        circle_code_number.put("North East", 20);
        circle_code_number.put("Orissa", 18);
        circle_code_number.put("Punjab", 15);
        circle_code_number.put("Rajasthan", 13);
        circle_code_number.put("Tamil Nadu", 6);
        circle_code_number.put("Uttar Pradesh East", 9);
        circle_code_number.put("Uttar Pradesh West", 11);
        circle_code_number.put("West Bengel", 12);
        circle_code_number.put("Maharashtra", 4);
        circle_code_number.put("Madhya Pradesh", 10);
        circle_code_number.put("None", 0);

        // List positions do not follow the codes. Delhi/NCR is code 1 at position 1, but Chennai
        // is code 23 at position 5, so a position must never be used as a code.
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

        MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(this
                , android.R.layout.simple_spinner_item, circleSpinnerData);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        CircleEdit.setAdapter(adapter);

    }

    /**
     * Opens the phone-number picker when contacts permission is already held. Otherwise it only
     * requests the permission with request code 1 and does not open the picker on this tap.
     */
    private void requestContactPermission() {

        String permission = Manifest.permission.READ_CONTACTS;
        int grant = ContextCompat.checkSelfPermission(this, permission);
        if (grant != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = permission;
            ActivityCompat.requestPermissions(this, permission_list, 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {

                    // On RESULT_OK the returned data and its URI are used without a null check.
                    // The last path segment is the row id of the picked phone entry, and the query
                    // below uses it to read that entry's number.
                    Uri result = data.getData();
                    String id = result.getLastPathSegment();
                    String cNumber;
                    Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{id}, null);
                    int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    // A number is read only when the query finds exactly one row. Otherwise the
                    // field is left unchanged.
                    if (c.getCount() == 1 && c.moveToFirst()) {
                        cNumber = c.getString(phoneIdx);
                        String changedText = null;
                        // checckk records whether the raw number starts with 0, before any
                        // cleanup.
                        Character abc = cNumber.charAt(0);
                        boolean checckk = abc.equals('0');

                        // Strip the country code and separators from the picked number
                        if (cNumber.contains("+91 ") && cNumber.contains(" ")) {
                            changedText = cNumber.replace("+91 ", "").replace(" ", "");
                        } else if (cNumber.contains("+91")) {
                            changedText = cNumber.replace("+91", "");
                        } else if (cNumber.contains(" ")) {
                            changedText = cNumber.replace(" ", "");
                        } else if (cNumber.contains("-")) {
                            changedText = cNumber.replace("-", "");
                        } else {
                            changedText = cNumber;
                        }

                        // A leading 0 restarts from the raw number minus its first character,
                        // discarding the cleanup above. Example: for 0 12345 67890 the chain gives
                        // 01234567890, this line gives " 12345 67890", and the space removal below
                        // gives 1234567890.
                        if (checckk) {
                            changedText = cNumber.substring(1);
                        }

                        if (changedText.contains(" ")) {
                            changedText = changedText.replace(" ", "");
                        }

                        // At most the first ten characters are kept, and the cursor is placed at
                        // the end. Setting exactly ten characters makes the watcher start the
                        // operator lookup.
                        if (changedText.length() >= 10) {
                            mMobileNumber.setText(changedText.substring(0, 10));
                            mMobileNumber.setSelection(changedText.substring(0, 10).length());
                        } else {
                            mMobileNumber.setText(changedText);
                            mMobileNumber.setSelection(changedText.length());
                        }
                    }
                    c.close();
                }
        }
    }

    /**
     * Clears both the error text and the error area of the given layout.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    /**
     * Sends the typed number with catID 1 and fills the spinners from the reply. The circle goes
     * from code to name through mCirlceCode, then from name to position with indexOf, and the
     * operator goes the same way through mOpratorCode. Each row also enables the amount field,
     * both spinners and the plan button.
     */
    private void getnumberproperty() {

        JSONObject json = new JSONObject();
        try {
            json.put("mobileno", mMobileNumber.getText().toString());
            json.put("catID", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("log", json.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.get_operator, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("resp", response.toString());
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    // Each row overwrites circle, operatorId and both selections, so with several
                    // rows the last one wins. The dialog from the watcher is dismissed inside this
                    // loop, or with a message on an empty data array, a JSON error or a network
                    // error.
                    if (jsonArray.length() == 0) {
                        pd.dismiss();
                        Toast.makeText(PrepaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String circleId = jsonObject.getString("circle_code");
                        circle = Integer.parseInt(circleId);


                        CircleEdit.setSelection(circleSpinnerData.indexOf(mCirlceCode.get(circle)));
                        operatorId = jsonObject.getString("operator_code");
                        String operator_numb = jsonObject.getString("circle_code_num");
                        // Holds the reply's circle_code_num for now. onClick replaces it with the
                        // operator's plan number before starting PlanActivity.
                        oprator_circle_number = Integer.parseInt(operator_numb);
                        Log.e("abc", "" + oprator_circle_number);


                        operatorEdit.setSelection(opertaorSpinnerData.indexOf(mOpratorCode.get(operatorId)));
                        mEnterAmount.setEnabled(true);
                        CircleEdit.setEnabled(true);
                        operatorEdit.setEnabled(true);
                        mBrowserPlan.setEnabled(true);
                        pd.dismiss();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pd.dismiss();
                    Toast.makeText(PrepaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(PrepaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");

    }

    @Override
    public void onClick(View v) {
        // Handles the pay and browse-plan buttons, both registered in onCreate.
        switch (v.getId()) {
            case R.id.pay_recharge:
                if (checkValid()) {
                    // clicked is set once the order request is queued, so later taps only show the
                    // toast until a failed order clears it. A successful order reply finishes the
                    // screen.
                    if (!clicked) {
                        pd.setMessage("Loading");
                        pd.show();
                        createUniqueId();
                        clicked = true;
                    } else {
                        Toast.makeText(this, "Request is being processed", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.plan_mobile:
                // The selected operator name must be a key of operator_code_number. The "Operator"
                // placeholder is not, so it only asks for an operator. circle comes from the
                // server lookup, not from the circle spinner.
                if (operator_code_number.get(operatorIdname) == null) {
                    Toast.makeText(this, "Please select operator", Toast.LENGTH_SHORT).show();
                    break;
                }
                oprator_circle_number = operator_code_number.get(operatorIdname);
                Log.e("aas", "" + oprator_circle_number);
                // PlanActivity receives the operator's plan number and the circle code from the
                // last lookup. Before any lookup, circle is 0.
                Intent i = new Intent(this, PlanActivity.class);
                i.putExtra("operatorCode", oprator_circle_number);
                i.putExtra("circleCode", circle);
                startActivity(i);
                break;
        }

    }


    /**
     * Checks the number, then the amount, then for a zero amount. It shows the first error on its
     * layout, focuses that field, and returns true only when all checks pass. Only the exact text
     * 0 counts as zero here, so 00 or 5 pass. The number's length is not checked.
     */
    private boolean checkValid() {
        boolean ret = false;
        if (mMobileNumber.getText().toString().isEmpty()) {
            mobileNoEditTextInputLayout.setError("Please enter your Mobile.");
            mMobileNumber.requestFocus();
        } else {
            resetError(mobileNoEditTextInputLayout);
            if (mEnterAmount.getText().toString().isEmpty()) {
                rechargeAmountEditTextInputLayout.setError("Please enter Amount");
                mEnterAmount.requestFocus();
            } else {
                resetError(rechargeAmountEditTextInputLayout);
                if (mEnterAmount.getText().toString().equals("0")) {
                    rechargeAmountEditTextInputLayout.setError("Please enter Amount more than ₹10.");
                    mEnterAmount.requestFocus();
                } else {
                    resetError(rechargeAmountEditTextInputLayout);
                    ret = true;
                }
            }
        }
        return ret;
    }

}
