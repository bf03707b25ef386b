/*
 * Runs a postpaid mobile recharge screen. Typing a ten-digit number starts an operator lookup that
 * fills and unlocks the circle and operator spinners. The amount field drives an optional wallet
 * split, and a promo code can be checked with the server before the order is placed. Tapping the
 * pay button validates the inputs, posts the order while the clicked flag blocks repeats, and
 * starts WebviewPaymentActivity with the returned order id. State passes through fields:
 * operatorId comes from the lookup and the spinner listener, orderpaytypeid and remain come from
 * checkbox_clicked, and ordermainid and orderamount come from the order reply, which
 * createPayUTransactionId later reads. Every request goes through the Volley queue of
 * MyApplication and shares one progress dialog.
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
 * Serves as the click listener for the pay button only; the promo, clear and touch handlers are
 * anonymous listeners set up in onCreate.
 */
public class PostPaidRechargeActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mEnterAmount, mMobileNumber;
    private Button mContinuePayment, mBrowserPlan, mApplyCoupon;
    private TextInputLayout mobileNoEditTextInputLayout, rechargeAmountEditTextInputLayout;

    private TextView walletRemainingBalance, walletBalance;
    /**
     * ordermainid and orderamount are filled only from an order reply row whose status is OK, so
     * they stay null until one arrives; the failure check after that reply relies on this.
     */
    private String operatorId, transId, orderamount, walletAmount, ordermainid, walletBalanceText;

    private SharedPrefSave mPrefSave;
    private Spinner operatorEdit, CircleEdit;
    private CheckBox mWalletBalanceCheckBox;
    private TextView walletBalanceTextHome;
    /**
     * Used both as the READ_CONTACTS permission request code and as the request code of the
     * contact picker, which onActivityResult matches on.
     */
    private static final int PICK_CONTACT = 1;
    /**
     * Maps the integer circle codes returned by the lookup to display names. circleSpinnerData
     * holds the same names in spinner order, so a code always reaches a spinner position through
     * its name.
     */
    private HashMap<Integer, String> mCirlceCode = new HashMap<Integer, String>();
    /**
     * Maps operator codes to display names; the operator spinner listener searches it in reverse,
     * from the selected name back to the code.
     */
    private HashMap<String, String> mOpratorCode = new HashMap<String, String>();
    /**
     * Payment split set by checkbox_clicked: 1 with the wallet box unticked, 2 when the wallet
     * balance covers the amount, 3 when the amount exceeds it. It starts at 1 to match the
     * unticked box.
     */
    private int orderpaytypeid = 1;
    private ArrayList<String> operatoe_code_spinnerData = new ArrayList<>();
    private ArrayList<String> circleSpinnerData = new ArrayList<>();
    private ProgressDialog pd;

    private boolean clicked = false;
    private int totalPayable;
    /**
     * For type 3 this is the part of the amount above the wallet balance; for type 2 it is the
     * wallet left over. It is recomputed on every ticked checkbox_clicked call.
     */
    private double remain = 0;


    private EditText coupon_postpaid;
    private Button clear_promo2_postpaid,apply_mobile_postpaid;
    private RelativeLayout promocode_msg_layout_postpaid,coupan_edit_text_layout_postpaid;
    private TextView promo_msg_postpaid;

    /**
     * isPromoApplied and appliedPromocode are set together only by a successful promo check and
     * reset together by the clear button; the order body reads both.
     */
    private boolean isPromoApplied =false;
    private String appliedPromocode ="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postpaaid_recharge);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_postaid);
        setSupportActionBar(toolbar);
        toolbar.setTitle("PostPaid Recharge");

        mEnterAmount = (EditText) findViewById(R.id.recharge_amount_postpaid);
        mMobileNumber = (EditText) findViewById(R.id.postpaid_rechage_mobile);
        mContinuePayment = (Button) findViewById(R.id.pay_recharge_postpaid);
        mBrowserPlan = (Button) findViewById(R.id.plan_mobile_postpaid);
        mApplyCoupon = (Button) findViewById(R.id.apply_mobile_postpaid);

        mobileNoEditTextInputLayout = (TextInputLayout) findViewById(R.id.mobileEditTxtInputLayout);
        rechargeAmountEditTextInputLayout = (TextInputLayout) findViewById(R.id.amountEditTxtInputLayout);

        operatorEdit = (Spinner) findViewById(R.id.operator_post);
        CircleEdit = (Spinner) findViewById(R.id.circle_post);
        mWalletBalanceCheckBox = (CheckBox) findViewById(R.id.post_rechargewallet_checkbox);
        walletBalance = (TextView) findViewById(R.id.post_wallet_balance_text_view);
        walletRemainingBalance = (TextView) findViewById(R.id.post_wallet_remaining_balance_text_view);


        coupon_postpaid = (EditText) findViewById(R.id.coupon_postpaid);
        apply_mobile_postpaid = (Button) findViewById(R.id.apply_mobile_postpaid);
        promocode_msg_layout_postpaid = (RelativeLayout) findViewById(R.id.promocode_msg_layout_postpaid);
        coupan_edit_text_layout_postpaid = (RelativeLayout) findViewById(R.id.coupan_edit_text_layout_postpaid);
        promo_msg_postpaid = (TextView) findViewById(R.id.promo_msg_postpaid);
        clear_promo2_postpaid=(Button)findViewById(R.id.clear_promo2_postpaid);

        // The promo result panel starts hidden; the check reply and the clear button swap it with
        // the input panel.
        promocode_msg_layout_postpaid.setVisibility(View.GONE);


        // Puts the promo UI back to its start state and drops the applied code, so the next order
        // is sent without an offer.
        clear_promo2_postpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                coupon_postpaid.setText("");
                promo_msg_postpaid.setText("");
                isPromoApplied = false;
                appliedPromocode = "";
                promocode_msg_layout_postpaid.setVisibility(View.GONE);
                coupan_edit_text_layout_postpaid.setVisibility(View.VISIBLE);
            }
        });

        apply_mobile_postpaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A promo check needs both the code and the amount, because the server is given
                // the order amount to check the offer against; each missing-field case gets its
                // own toast.
                if (!coupon_postpaid.getText().toString().equals("") && !mEnterAmount.getText().toString().equals("")) {
                    checkPromocode();
                }
                else if (coupon_postpaid.getText().toString().equals("") && mEnterAmount.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter amount and promocode", Toast.LENGTH_SHORT).show();
                }
                else if (mEnterAmount.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(),"Please enter amount",Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(getApplicationContext(),"Please enter promocode",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // A promo code passed in the intent only prefills the field; it is not checked or applied
        // until the user taps apply.
        Bundle extras=getIntent().getExtras();
        if(extras!=null && extras.getString("promo_code")!=null){
            coupon_postpaid.setText(extras.getString("promo_code"));
        }

        // One dialog is shared by the promo check, the operator lookup and the order request, and
        // each of their reply paths dismisses it.
        pd = new ProgressDialog(this);

        // Both fields share one watcher, which works out which field changed by comparing hashes.
        mMobileNumber.addTextChangedListener(mTextWatcher);
        mEnterAmount.addTextChangedListener(mTextWatcher);
        mPrefSave = SharedPrefSave.getInstance(this);
        mContinuePayment.setOnClickListener(this);
        // The maps and spinner lists must be filled before any lookup reply indexes into them. The
        // spinners stay disabled until a successful lookup enables them.
        addCircleCodeData();
        addOperatorCodeData();
        operatorEdit.setEnabled(false);
        operatorEdit.setClickable(false);
        CircleEdit.setEnabled(false);
        CircleEdit.setClickable(false);
        // The order sends the code of the operator now selected, by the lookup or by the user.
        operatorEdit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 holds the placeholder, which has no entry in the map, so choosing it
                // leaves operatorId as it was.
                for (String code : mOpratorCode.keySet()) {
                    if (mOpratorCode.get(code).equals(operatoe_code_spinnerData.get(position))) {
                        operatorId = code;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Shows the balance cached under the wallet_Balance key, which the order reply and
        // UpadteWalletBalance overwrite and which checkbox_clicked parses.
        walletBalance.setText("₹" + mPrefSave.getString("wallet_Balance"));

        mMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean status = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // touch on the right-hand contacts icon opens the contact picker
                    if (motionEvent.getRawX() >= mMobileNumber.getRight() - mMobileNumber.getCompoundDrawables()[2].getBounds().width()) {
                        status = true;
                        requestContactPermission();
                    }
                }
                // Returning true consumes the touch on the icon, so the EditText's own handling of
                // that event is skipped.
                return status;
            }
        });
    }

    /**
     * Asks the server whether the typed code is valid for the typed amount, then switches the
     * input panel for a green success or red failure message.
     */
    private void checkPromocode() {
        pd.setMessage("Verifying..");
        pd.show();

        JSONObject jsonObectId = new JSONObject();
        try {
            jsonObectId.put("sessid", SharedPrefSave.getInstance(this).getString("message"));
            jsonObectId.put("order_amount", mEnterAmount.getText().toString());
            jsonObectId.put("offer_code", coupon_postpaid.getText().toString());
            jsonObectId.put("category_id", "2");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.check_promocode, jsonObectId,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.e("resp", response.toString());

                        try {
                            // Both Message "Success" and Status "1" are required; anything else,
                            // including a missing key (optString gives ""), shows the invalid
                            // message.
                            if (response.optString("Message").equals("Success") && response.optString("Status").equals("1")) {
                                // The cashback figure is read from the first row of data only.
                                JSONObject jsonObject=response.getJSONArray("data").optJSONObject(0);
                                coupan_edit_text_layout_postpaid.setVisibility(View.GONE);
                                promocode_msg_layout_postpaid.setVisibility(View.VISIBLE);
                                promo_msg_postpaid.setTextColor(Color.parseColor("#2b6604"));
                                promo_msg_postpaid.setText("Success!\nCashback of Rs."+ jsonObject.optString("discount_amount")+" will be credited to your wallet within 24 hours.");

                                // The code is saved as it stands now. The input panel is hidden
                                // from here on, and the order sends this saved copy rather than
                                // re-reading the field.
                                appliedPromocode = coupon_postpaid.getText().toString();
                                isPromoApplied = true;

                            }
                            else
                            {
                                // A rejected code also hides the input panel, so the user has to
                                // tap clear before trying another code.
                                coupan_edit_text_layout_postpaid.setVisibility(View.GONE);
                                promocode_msg_layout_postpaid.setVisibility(View.VISIBLE);
                                promo_msg_postpaid.setTextColor(Color.RED);
                                promo_msg_postpaid.setText("Invalid Promo code");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("error",error.toString());
                pd.dismiss();

            }
        });

        // A 30-second timeout with zero retries, so Volley sends the request once and reports an
        // error instead of resending it.
        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");
    }

    /**
     * Works out the wallet split from the amount field and the cached wallet balance. With the box
     * ticked: amount 500 and wallet 200 gives remain 300.0, shows ₹0 left and sets type 3; amount
     * 150 and wallet 200 gives remain 50.0, shows "Remaining Balance : ₹50.0" and sets type 2.
     * Unticked, it sets type 1 and hides the line.
     */
    public void checkbox_clicked(View v)
    {
        boolean isChecked = mWalletBalanceCheckBox.isChecked();

        if (isChecked) {
            walletRemainingBalance.setVisibility(View.VISIBLE);
            String balance = mEnterAmount.getText().toString().trim();
            double bal = Double.parseDouble(balance);
            double wall = Double.parseDouble(mPrefSave.getString("wallet_Balance"));

            if (bal > wall) {
                remain = bal - wall;
                Log.e("remain", "" + remain);
                walletRemainingBalance.setText("Remaining Balance : ₹" + 0);
                orderpaytypeid =3;
            } else if (bal == wall) {
                remain = bal - wall;
                Log.e("remain", "" + remain);
                walletRemainingBalance.setText("Remaining Balance : ₹" + 0);

                orderpaytypeid = 2;
            } else {
                Log.e("remain", "" + remain);
                remain = wall - bal;
                walletRemainingBalance.setText("Remaining Balance : ₹" + remain);

                orderpaytypeid = 2;
            }
        } else {
            orderpaytypeid =1;
            walletRemainingBalance.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Fills the code-to-name map and the spinner list. Every name in the list after the
     * placeholder must match a map value exactly, or the spinner listener cannot find its code.
     */
    private void addOperatorCodeData() {
        mOpratorCode.put("APOS", "AIRTEL");
        mOpratorCode.put("BPOS", "BSNL");
        mOpratorCode.put("IPOS", "IDEA");
        mOpratorCode.put("VPOS", "VODAFONE");
        mOpratorCode.put("RGPOS", "RELIANCE GSM");
        mOpratorCode.put("RCPOS", "RELIANCE CDMA");
        mOpratorCode.put("DGPOS", "TATA DOCOMO GSM");
        mOpratorCode.put("DCPOS", "TATA DOCOMO CDMA");
        mOpratorCode.put("CPOS", "AIRCEL");


        // The placeholder sits at position 0 and the nine names at positions 1 to 9; the lookup
        // reply finds positions with indexOf on this list.
        operatoe_code_spinnerData.add(0, "Operator");
        operatoe_code_spinnerData.add(1,"AIRTEL");
        operatoe_code_spinnerData.add(2, "BSNL");
        operatoe_code_spinnerData.add(3, "IDEA");
        operatoe_code_spinnerData.add(4, "VODAFONE");
        operatoe_code_spinnerData.add(5, "RELIANCE GSM");
        operatoe_code_spinnerData.add(6, "RELIANCE CDMA");
        operatoe_code_spinnerData.add(7, "TATA DOCOMO GSM");
        operatoe_code_spinnerData.add(8, "TATA DOCOMO CDMA");
        operatoe_code_spinnerData.add(9, "AIRCEL");

        MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(this, android.R.layout.simple_spinner_item, operatoe_code_spinnerData);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        operatorEdit.setAdapter(adapter);

    }
    /**
     * Circle codes and spinner positions differ, so a code is turned into a name and the name into
     * a position. For example, code 23 gives "Chennai", which is position 5, and code 0 gives
     * "None", which is position 24.
     */
    private void addCircleCodeData(){

        mCirlceCode.put(1, "Delhi/NCR");
        mCirlceCode.put(5, "Andhra Pradesh");
        mCirlceCode.put(19, "Assam");
        mCirlceCode.put(17, "Bihar & Jharkhand");
        mCirlceCode.put(23, "Chennai");
        mCirlceCode.put(8, "Gujarat");
        mCirlceCode.put(16, "Haryana");
        mCirlceCode.put(21, "Himachal Pradesh");
        mCirlceCode.put(22, "Jammu and Kashmir");
        mCirlceCode.put(7,"Karnataka");
        mCirlceCode.put(14,"Kerela");
        mCirlceCode.put(3,"Kolkata");
        mCirlceCode.put(2,"Mumbai");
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
        mCirlceCode.put(0,"None");

        // Each name here must match its map value exactly, because indexOf on this list turns a
        // mapped name into a position.
        circleSpinnerData.add(0, "Circle");
        circleSpinnerData.add(1,"Delhi/NCR");
        circleSpinnerData.add(2, "Andhra Pradesh");
        circleSpinnerData.add(3, "Assam");
        circleSpinnerData.add(4, "Bihar & Jharkhand");
        circleSpinnerData.add(5, "Chennai");
        circleSpinnerData.add(6, "Gujarat");
        circleSpinnerData.add(7, "Haryana");
        circleSpinnerData.add(8, "Himachal Pradesh");
        circleSpinnerData.add(9, "Jammu and Kashmir");
        circleSpinnerData.add(10,"Karnataka");
        circleSpinnerData.add(11,"Kerela");
        circleSpinnerData.add(12,"Kolkata");
        circleSpinnerData.add(13,"Mumbai");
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
        circleSpinnerData.add(24,"None");

        MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(this, android.R.layout.simple_spinner_item, circleSpinnerData);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);

        CircleEdit.setAdapter(adapter);
    }

    /**
     * Without the permission this call only asks for it; the contact picker is started only from
     * the granted branch.
     */
    private void requestContactPermission() {

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = Manifest.permission.READ_CONTACTS;

            ActivityCompat.requestPermissions(this, permission_list, PICK_CONTACT);
        } else {

            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        }
    }

    /**
     * Handles the contact picker result: it reads the chosen phone number, strips the formatting
     * and puts up to ten digits into the mobile field.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The picker returns a phone data row URI, so its last path segment is that
                    // row's _ID, which the query below matches on.
                    String id = contactData.getLastPathSegment();
                    Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{id}, null);
                    int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA);
                    // The number is used only when exactly one row matches; the cursor is closed
                    // in either case.
                    if (c.getCount() == 1 && c.moveToFirst()) {
                        String cNumber = c.getString(phoneIdx);
                        // Records whether the raw number starts with a 0 prefix, which is dropped
                        // further down.
                        Character abc = cNumber.charAt(0);
                        boolean checckk = abc.equals('0');
                        String changedText = "";
                        // strip country code, spaces and dashes from the picked number
                        if (cNumber.contains("+91 ") && cNumber.contains(" ")) {
                            changedText = cNumber.replace("+91 ", "").replace(" ", "");
                            Log.e("abc", changedText + "   hiii");
                        } else if (cNumber.contains("+91")) {
                            changedText = cNumber.replace("+91", "");
                            Log.e("abc", changedText + "   hiii  ad");
                        } else if (cNumber.contains(" ")) {
                            changedText = cNumber.replace(" ", "");
                            Log.e("abc", changedText + "   hiii dfgg");
                        } else if (cNumber.contains("-")) {
                            changedText = cNumber.replace("-", "");
                            Log.e("abc", changedText + "   hiii   pgo");
                        } else {
                            changedText = cNumber;
                            Log.e("abc", changedText + "   hiii  kmn");
                        }

                        // A leading 0 replaces the stripped result with the raw number minus its
                        // first character, so "09876543210" becomes "9876543210". The space
                        // removal below then applies to that form.
                        if (checckk) {
                            changedText = cNumber.substring(1);
                            Log.e("abc", changedText + "   hiii bjkb");
                        }
                        if (changedText.contains(" ")) {
                            changedText = changedText.replace(" ", "");
                            Log.e("abc", changedText + "   hiii bjkbasf");
                        }

                        // Longer results keep their first ten characters. Setting the text fires
                        // the shared watcher, and a length of exactly ten starts the operator
                        // lookup, just as typing does.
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
                break;
        }
    }

    /**
     * Creates the order on the server from the amount, mobile number, operator code and promo
     * state. A reply row with status OK caches the wallet amount and moves to
     * WebviewPaymentActivity with the order id, amount and payment split.
     */
    private void createUniqueId() {

        String payAmount = "";
        String rechargewalletamount = mEnterAmount.getText().toString().trim();


        if (orderpaytypeid == 1) {
            payAmount = mEnterAmount.getText().toString().trim();

        } else if (orderpaytypeid == 2) {
            String remainText = remain + "";

        } else {
            String remainText = remain + "";

        }

        JSONObject jsonObectId = new JSONObject();
        try {
            jsonObectId.put("sessid", SharedPrefSave.getInstance(this).getString("message"));
            jsonObectId.put("ordertypeid", 2);
            jsonObectId.put("orderamount", mEnterAmount.getText().toString().trim()); // RECHARGE AMONT
            jsonObectId.put("refdatadetails", mMobileNumber.getText().toString().trim());// MOBILE NUMBER
            jsonObectId.put("operatorcode", operatorId);

            // The offer fields are always sent: "1" with the saved code after a successful check,
            // otherwise "0" with an empty code.
            if(isPromoApplied) {
                jsonObectId.put("isoffer", "1");
                jsonObectId.put("offercode", appliedPromocode);
            }
            else{
                jsonObectId.put("isoffer", "0");
                jsonObectId.put("offercode","");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.create_id_tranaction_prepaid, jsonObectId,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("resp", response.toString());
                        pd.dismiss();

                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // The first OK row starts the payment screen and finishes this
                            // activity; its ordermainid is what keeps the failure branch below
                            // from running.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                if (jsonObject.optString("status").equals("OK")) {
                                    walletAmount = jsonObject.optString("walletamount");
                                    ordermainid = jsonObject.optString("ordermainid");
                                    orderamount = jsonObject.optString("orderamount");
                                    // The wallet amount in the reply replaces the cached balance
                                    // that the screen and checkbox_clicked read.
                                    mPrefSave.setString("wallet_Balance", walletAmount);
                                    Log.e("orderamount", walletAmount + "  " + orderamount + "  " + ordermainid);

                                    Intent intent = new Intent(PostPaidRechargeActivity.this, WebviewPaymentActivity.class);
                                    intent.putExtra("sessid",mPrefSave.getString("message"));
                                    // The split chosen by checkbox_clicked when the order was sent
                                    // goes on as a string extra.
                                    intent.putExtra("orderpaytypeid","" +orderpaytypeid);
                                    intent.putExtra("ordermainid",ordermainid);
                                    intent.putExtra("orderamount",orderamount);
                                    startActivity(intent);
                                    finish();

                                }
                            }
                            // No OK row: the order was not made, so it can be sent again.
                            if (ordermainid == null) {
                                clicked = false;
                                Toast.makeText(PostPaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }

                        }
                        catch (JSONException e) {

                            e.printStackTrace();

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                pd.dismiss();
                clicked = false;
                Toast.makeText(PostPaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

        // Sent once with a 30-second timeout; the error listener clears clicked so the user can
        // tap pay again.
        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");

    }
    /**
     * Posts the payment split for an order that already exists, so it depends on ordermainid and
     * orderamount having been set by an earlier createUniqueId reply.
     */
    private void createPayUTransactionId(int oderpaytypeid) {

        String payAmount = "";
        String rechargewalletamount = mEnterAmount.getText().toString().trim();
        // The amount sent follows the field orderpaytypeid: the full amount for types 1 and 2, and
        // remain for type 3. With 500 entered and a wallet of 200, type 3 sends "300.0".
        if (orderpaytypeid == 1) {
            payAmount = mEnterAmount.getText().toString().trim();

        } else if (orderpaytypeid == 2) {
            payAmount = mEnterAmount.getText().toString().trim();
        } else {
            payAmount = remain + "";

        }

        JSONObject jsonObjPay = new JSONObject();
        try {
            jsonObjPay.put("sessid", mPrefSave.getString("message"));
            // The body's split comes from the parameter, while the amount above and the reply
            // handling below branch on the field.
            jsonObjPay.put("orderpaytypeid", oderpaytypeid);
            jsonObjPay.put("ordermainid", ordermainid);
            jsonObjPay.put("orderamount", payAmount);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.order_pay_type, jsonObjPay,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();
                        Log.e("responce trans", response.toString());
                        Log.e("urls pay", Urls.order_pay_type);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        String currentDateandTime = sdf.format(new Date());
                        // For type 2 the reply is a status and a message: status "1" refreshes the
                        // wallet and opens OrderHistory, and any other status refreshes the wallet
                        // and closes this screen.
                        if (orderpaytypeid == 2) {

                            String Status = response.optString("Status");
                            String messageRevert = response.optString("Message");
                            if (Status.equals("1")) {
                                UpadteWalletBalance();
                                Toast.makeText(PostPaidRechargeActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                                Intent i = new Intent(PostPaidRechargeActivity.this, OrderHistory.class);
                                // The "number" extra carries the recharge amount from the amount
                                // field.
                                i.putExtra("number",mEnterAmount.getText().toString().trim());
                                i.putExtra("type", "prepaid");
                                i.putExtra("dateAndTime", currentDateandTime);
                                i.putExtra("ordertype", "2");
                                i.putExtra("orderid", ordermainid);

                                startActivity(i);
                                finish();
                            } else {
                                UpadteWalletBalance();
                                Toast.makeText(PostPaidRechargeActivity.this, "" + messageRevert, Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        } else {

                            try {

                                // For the other types each data row's txtiddetails becomes the
                                // transaction id handed to PayUPaymentActivity with the cached
                                // order amount.
                                JSONArray jsonArray = response.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                                    transId = jsonObject.optString("txtiddetails");

                                    Log.e("orderpaytypeid", "" + oderpaytypeid);

                                    Intent intent = new Intent(PostPaidRechargeActivity.this, PayUPaymentActivity.class);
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
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Fetches the current wallet balance, caches it under wallet_Balance and writes it into the
     * static balance views of HomeFragment and ProfileFragment. With several rows, the last row's
     * value is the one that stays.
     */
    private void UpadteWalletBalance(){
        JSONObject jsonBalance = new JSONObject();
        try {
            jsonBalance.put("sessid", mPrefSave.getString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.get_wallet_balance, jsonBalance,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.optJSONObject(i);

                                walletBalanceText = jsonObject.optString("walletamount");
                                mPrefSave.setString("wallet_Balance", walletBalanceText);
                                HomeFragment.walletBalanceTextView.setText("Wallet Balance: ₹" + walletBalanceText);
                                ProfileFragment.user_profile_walet_balance_text.setText("₹" + walletBalanceText);

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Looks up the operator and circle for the typed number. A reply with rows selects both
     * spinners and enables the amount field and the spinners; an empty reply, a parse error or a
     * network error dismisses the dialog and shows a toast.
     */
    private void getnumberproperty() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobileno", mMobileNumber.getText().toString());
            json.put("catID", 2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("re", json.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.get_operator, json,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.e("resp", response.toString());
                        Log.e("resp", Urls.get_operator);
                        try {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // No rows means nothing to select, so the dialog is closed here; with
                            // rows, the loop below closes it.
                            if (jsonArray.length() == 0) {
                                pd.dismiss();
                                Toast.makeText(PostPaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The circle code comes as a string and goes through the map, then
                                // indexOf. For example, "5" gives "Andhra Pradesh", which is
                                // position 2 of circleSpinnerData.
                                String circleId = jsonObject.getString("circle_code");
                                int circle = Integer.parseInt(circleId);
                                CircleEdit.setSelection(circleSpinnerData.indexOf(mCirlceCode.get(circle)));
                                operatorId = jsonObject.getString("operator_code");
                                // The operator uses the same two-step lookup: "BPOS" gives "BSNL",
                                // which is position 2 in operatoe_code_spinnerData. The spinner's
                                // listener then sets operatorId from the selected name.
                                operatorEdit.setSelection(operatoe_code_spinnerData.indexOf(mOpratorCode.get(operatorId)));
                                // The spinners were disabled in onCreate; enabling them here lets
                                // the user correct what the lookup chose.
                                mEnterAmount.setEnabled(true);
                                CircleEdit.setEnabled(true);
                                operatorEdit.setEnabled(true);
                                pd.dismiss();

                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            pd.dismiss();
                            Toast.makeText(PostPaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(PostPaidRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Text changes in both the mobile and amount fields arrive here: the mobile field starts
     * lookups and the amount field refreshes the wallet split.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // s is the field's own Editable, so comparing hashes with each field's current text
            // shows which field fired.
            if (mMobileNumber.getText().hashCode() == s.hashCode()) {
                // The lookup runs each time the length becomes exactly ten, whether from typing or
                // from a picked contact.
                if (s.length() == 10) {
                    Utils.hideKeybaord(PostPaidRechargeActivity.this, mMobileNumber);
                    pd.setMessage("Loading");
                    pd.show();
                    getnumberproperty();
                }
                resetError(mobileNoEditTextInputLayout);
            } else if (mEnterAmount.getText().hashCode() == s.hashCode()) {
                // Only a positive whole number enables the wallet checkbox; any other amount
                // unticks and disables it. The wallet split follows every amount change.
                if (s.length() > 0 && Integer.parseInt(s.toString()) > 0) {
                    mWalletBalanceCheckBox.setEnabled(true);
                } else {
                    mWalletBalanceCheckBox.setChecked(false);
                    mWalletBalanceCheckBox.setEnabled(false);
                }
                // Clearing the box before this call means an empty or zero amount takes the
                // unticked branch, so checkbox_clicked parses the amount only while the box is
                // ticked.
                checkbox_clicked(mWalletBalanceCheckBox);
                resetError(rechargeAmountEditTextInputLayout);
            }
        }


        @Override
        public void afterTextChanged(Editable s) {


        }
    };

    /**
     * Removes both the message and the reserved error space from the layout.
     */
    private void resetError(final TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    /**
     * Pay button handler: nothing is sent unless checkValid passes and no order request is already
     * out.
     */
    @Override
    public void onClick(View view) {

        if (checkValid()) {
            // clicked stays set while an order request is out; a failed one clears it, so the
            // order can be sent again.
            if (!clicked) {
                pd.setMessage("Loading");
                pd.show();
                createUniqueId();


                clicked = true;
            } else {
                Toast.makeText(this, "Request is being processed", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checks the mobile number first and then the amount, stopping at the first problem; it sets
     * that field's error and focuses it, and returns true only when both pass.
     */
    private boolean checkValid() {
        boolean valid = false;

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
                // Only the exact text "0" is rejected here; any other non-empty amount passes.
                if (mEnterAmount.getText().toString().equals("0")) {
                    rechargeAmountEditTextInputLayout.setError("Please enter Amount more than ₹10.");
                    mEnterAmount.requestFocus();
                } else {
                    resetError(rechargeAmountEditTextInputLayout);
                    valid = true;
                }
            }
        }
        return valid;
    }
}
