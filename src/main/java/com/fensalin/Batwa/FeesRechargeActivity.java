/*
 * Runs a fee payment: city, institute, course and class spinners are filled in turn by Volley POST
 * requests, each started when the previous spinner leaves its placeholder at position 0. The roll
 * number unlocks after a course pick or an empty course or class list, and the amount unlocks once
 * the roll number changes. An amount from 200 to 5000 sets a fee and rounded total that the wallet
 * checkbox and order request read, along with the promo state. Paying validates, asks whether a
 * recipient exists for the institute, then opens a user-creation screen or creates an order and
 * opens a web payment screen.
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
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.fensalin.Batwa.Model.CityModel;
import com.fensalin.Batwa.Model.ClassModel;
import com.fensalin.Batwa.Model.CourseModel;
import com.fensalin.Batwa.Model.IstituteModel;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.PayUPaymentActivity;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the pay button, which onCreate registers with this;
 * every other view gets its own anonymous listener.
 */
public class FeesRechargeActivity extends AppCompatActivity implements View.OnClickListener{

    private TextInputEditText mRollNumber,mFees;
    private TextInputLayout mRollNumberInputLayout,mFeeAmountInputLayout;
    private AppCompatSpinner mSelectCity;
    private AppCompatSpinner mSelectInstitute,mSelectCourse;
    private ArrayList<CityModel> mCityArray = new ArrayList<>();
    private ArrayList<IstituteModel> mInstituteArray = new ArrayList<>();
    private ArrayList<CourseModel> mCourseArray=new ArrayList<>();
    private ArrayList<ClassModel> mClassArray=new ArrayList<>();
    /**
     * Spinner position i maps to mCityListArray.get(i) for the label and mCityIdListArray.get(i)
     * for the id; index 0 holds the placeholder with id 0, so both lists must always grow
     * together.
     */
    private ArrayList<String> mCityListArray = new ArrayList<>();
    private ArrayList<Integer> mCityIdListArray = new ArrayList<>();
    /**
     * Institute name, type id and institute id share one index in these three lists, with a
     * placeholder at 0 that the city listener adds before each load.
     */
    private ArrayList<String> mInstituteListArray = new ArrayList<>();
    private ArrayList<Integer> mIntituteTypeArray= new ArrayList<>();
    private ArrayList<Integer> mIntituteIdArray= new ArrayList<>();
    /**
     * Course ids and names, parallel by spinner position, reset to just a placeholder by the
     * institute listener.
     */
    private ArrayList<Integer> mCourseIdArray=new ArrayList<>();
    private ArrayList<String> mCourseNameArray=new ArrayList<>();

    /**
     * Class ids and names, parallel by spinner position, reset to just a placeholder by the course
     * listener.
     */
    private ArrayList<Integer> mClassIdArray=new ArrayList<>();
    private ArrayList<String> mClassNameArray=new ArrayList<>();
    private int cityId;
    private int instituteTypeId;
    /**
     * Sent by checkUserPresent, SetClassSpinnerData and createUniqueId; the institute spinner
     * overwrites it on every selection, storing 0 for the placeholder.
     */
    private int instituteId=1;
    /**
     * Set by checkbox_clicked_fee: 1 while the wallet box is unchecked, 2 when the wallet balance
     * is at least the total, 3 when the total is larger; createUniqueId passes it to the payment
     * screen.
     */
    private int orderpaytypeid=1;
    private int courseId;
    private int classId;
    private IstituteModel instituteModel;
    private CourseModel courseModel;
    private ClassModel classModel;
    /**
     * roundtotalAmt is the amount plus fee rounded to two places, set only by the fee watcher for
     * amounts from 200 to 5000, and it keeps its last value otherwise; tax holds the unrounded fee
     * and remain the wallet difference worked out by checkbox_clicked_fee.
     */
    double roundtotalAmt=0.0;
    double tax=0.00;
    double remain=0;
    private CityModel cityModel;
    private LinearLayout mInstituteLayout;
    private LinearLayout mCourseLayout;
    private LinearLayout mClassLayout;
    private LinearLayout layout_tax;
    private AppCompatSpinner mSelectClass;
    private ProgressDialog pd;
    private SharedPrefSave mPrefSave;
    private Button mFeeAmountPay;
    /**
     * Whole-number amount parsed from the fee field, first by checkValid and then again by
     * onClick.
     */
    private int amounttt;
    private String transId,transid_beni;
    private String ordermainid;
    private String orderamount;
    private String walletAmount;
    private String walletBalanceText;
    private  CheckBox mWalletBalanceCheckBox;
    private TextView walletBalance,walletRemainingBalance,walletBalanceTextHome;
    private EditText coupon_fee;
    private Button  apply_mobile_fee;
    private TextView txt_fee,txt_netAmt;

    private RelativeLayout promocode_msg_layout_fee,coupan_edit_text_layout_fee;
    private TextView promo_msg_fee;
    private Button clear_promo2_fee;

    /**
     * Set only by a successful promo check and reset by the clear button; createUniqueId sends
     * them as isoffer and offercode.
     */
    private boolean isPromoApplied=false;
    private String appliedPromocode="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_fees_recharge);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Fees Payment");


        // One dialog is shared by the loaders, the promo check and the user check, and each of
        // their response and error handlers dismisses it.
        pd=new ProgressDialog(this);
        layout_tax=(LinearLayout)findViewById(R.id.layout_tax);
        txt_netAmt=(TextView)findViewById(R.id.txt_netAmt);
        txt_fee=(TextView)findViewById(R.id.txt_fee);

        mSelectCity=(AppCompatSpinner)findViewById(R.id.city_spinner_list);
        mSelectInstitute=(AppCompatSpinner)findViewById(R.id.college_spinner);
        mSelectCourse=(AppCompatSpinner)findViewById(R.id.course_spinner);
        mRollNumber=(TextInputEditText)findViewById(R.id.rollno_edit_text);
        mFees=(TextInputEditText)findViewById(R.id.fees_edit_text);
        mFeeAmountPay=(Button)findViewById(R.id.fees_amount_pay);
        mInstituteLayout=(LinearLayout)findViewById(R.id.college_layout);
        mCourseLayout=(LinearLayout)findViewById(R.id.course_layout);
        mClassLayout=(LinearLayout)findViewById(R.id.class_layout);

        mRollNumberInputLayout=(TextInputLayout)findViewById(R.id.text_input_layout_roll_number);
        mFeeAmountInputLayout=(TextInputLayout)findViewById(R.id.text_input_layout_ammount);

        mSelectClass=(AppCompatSpinner)findViewById(R.id.class_spinner);
        mWalletBalanceCheckBox=(CheckBox)findViewById(R.id.fee_rechargewallet_checkbox);
        walletBalance=(TextView)findViewById(R.id.fee_wallet_balance_text_view);
        walletRemainingBalance=(TextView)findViewById(R.id.fee_wallet_remaining_balance_text_view);
        mPrefSave=SharedPrefSave.getInstance(this);


        // The balance shown is the value cached in shared preferences under wallet_Balance, which
        // createUniqueId and UpadteWalletBalance overwrite.
        walletBalance.setText("₹"+mPrefSave.getString("wallet_Balance"));

        coupon_fee  =(EditText)findViewById(R.id.coupon_fee);
        apply_mobile_fee=(Button)findViewById(R.id.apply_mobile_fee) ;
        promocode_msg_layout_fee=(RelativeLayout)findViewById(R.id.promocode_msg_layout_fee);
        coupan_edit_text_layout_fee=(RelativeLayout)findViewById(R.id.coupan_edit_text_layout_fee);
        promo_msg_fee=(TextView)findViewById(R.id.promo_msg_fee);
        clear_promo2_fee=(Button)findViewById(R.id.clear_promo2_fee);


        // The input row and the message row swap visibility, so only one of them shows at a time;
        // the message row starts hidden.
        promocode_msg_layout_fee.setVisibility(View.GONE);
        // Restores the input row and forgets the applied code. This is the only way to enter
        // another code, because checkPromocode hides the input row on both success and failure.
        clear_promo2_fee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon_fee.setText("");
                promo_msg_fee.setText("");
                isPromoApplied=false;
                appliedPromocode="";
                promocode_msg_layout_fee.setVisibility(View.GONE);
                coupan_edit_text_layout_fee.setVisibility(View.VISIBLE);
            }
        });

       apply_mobile_fee.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Both fields must be filled before the server check, because the request sends the
               // typed amount with the code; each other combination gets its own toast.
               if(!coupon_fee.getText().toString().equals("") && !mFees.getText().toString().equals("")){
                   checkPromocode();
               }
               else if(coupon_fee.getText().toString().equals("") && mFees.getText().toString().equals("")){

                   Toast.makeText(getApplicationContext(),"Enter amount and promocode", Toast.LENGTH_SHORT).show();
               }
               else if(mFees.getText().toString().equals("")){
                   Toast.makeText(getApplicationContext(),"Please enter amount", Toast.LENGTH_SHORT).show();
               }
               else {
                   Toast.makeText(getApplicationContext(),"Please enter promocode", Toast.LENGTH_SHORT).show();
               }
           }
       });

        // A promo code passed in the launching intent only fills the field; it is checked only
        // when the apply button is pressed.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null) {
            if(bundle.getString("promo_code")!=null) {
                coupon_fee.setText(bundle.getString("promo_code"));
            }
        }


        cityModel=new CityModel();
        instituteModel=new IstituteModel();
        courseModel=new CourseModel();
        classModel=new ClassModel();

        // Both fields start disabled: the roll number is unlocked by a course pick or an empty
        // course or class list, and the amount by the first roll number change.
        mRollNumber.setEnabled(false);
        mFees.setEnabled(false);
        // The placeholder goes in before the load, so loaded cities start at index 1 and the id
        // list stays aligned with the labels.
        mCityListArray.add(0,"Select City");
        mCityIdListArray.add(0,0);
        pd.setMessage("Loading");
        // Dismissed by the response or error handler of setCitySpinnerData.
        pd.show();
        setCitySpinnerData();
        mFeeAmountPay.setOnClickListener(this);

        mSelectCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // cityId is stored for every position, including 0 for the placeholder. Only a
                // real city (i >= 1) resets the institute lists to just their placeholder and
                // loads that city's institutes, so a selection at position 0 starts no request.
                cityId=mCityIdListArray.get(i);
                if (i>=1){
                    mIntituteTypeArray.clear();
                    mIntituteIdArray.clear();
                    mInstituteListArray.clear();
                    mIntituteTypeArray.add(0,0);
                    mInstituteListArray.add(0,"Select Institute");
                    mIntituteIdArray.add(0,0);
                    pd.setMessage("Loading");
                    pd.show();
                    setInstituteSpinnerData(cityId);
                    mInstituteLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        mRollNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Any change that passes this hash check unlocks the amount field for good;
                // nothing disables it again, even if the roll number is later cleared.
                if(mRollNumber.getText().hashCode()==charSequence.hashCode()){
                    mFees.setEnabled(true);
                    resetError(mRollNumberInputLayout);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Recomputes the fee and total as the amount is typed and keeps the wallet choice in step
        // with them.
        mFees.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (mFees.getText().hashCode() == charSequence.hashCode()) {

                    // Text shorter than three characters is never parsed, so an emptied field does
                    // nothing here. At three or more characters the wallet checkbox becomes
                    // usable.
                    if (charSequence.length() >=3) {
                        mWalletBalanceCheckBox.setEnabled(true);
                        double amt =Double.parseDouble(mFees.getText().toString());

                       if (amt>=200 && amt<=5000) {
                           // The fee is 2.997% of the amount. Example: 1000 gives a tax of about
                           // 29.97 and a total of 1029.97; 200 gives a tax of 5.994, shown as
                           // 5.99, and a total of 205.994 rounded to 205.99. tax keeps the
                           // unrounded value, and createUniqueId sends that value as fee.
                           tax = 0.02997 * amt;
                           double tax_round = Math.round(tax * 100.0) / 100.0;

                           double totalAmt = amt + tax;
                           roundtotalAmt = Math.round(totalAmt * 100.0) / 100.0;
                           layout_tax.setVisibility(View.VISIBLE);
                           txt_fee.setText("+ " + tax_round);
                           txt_netAmt.setText("= " + roundtotalAmt);
                           // Pay type and remaining balance follow the new total.
                           if (mWalletBalanceCheckBox.isChecked()) {
                               checkbox_clicked_fee(mWalletBalanceCheckBox);
                           }
                       }
                       else {
                           // Under 200 the user may still be typing (100 on the way to 1000), so
                           // only an amount above 5000 is cleared; checkValid refuses one under
                           // 200. Clearing the field calls this listener again with empty text.
                           // Empty text is under three characters, so nothing is parsed and the
                           // handler does not loop.
                           if (amt > 5000) {
                               mFees.setText("");
                               Toast.makeText(getApplicationContext(), "Please enter amount between 200 to 5000", Toast.LENGTH_SHORT).show();
                           }
                           layout_tax.setVisibility(View.GONE);
                           txt_fee.setText("");
                           txt_netAmt.setText("");
                       }
                    }
                }


                // Runs on every change, including ones the hash check skipped, so typing always
                // clears an amount error left by checkValid.
                resetError(mFeeAmountInputLayout);

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Runs after onTextChanged, so its length test sets the tax row's final
                // visibility: hidden under three characters, shown otherwise, whatever
                // onTextChanged set just before.
                if (editable.length()<3){
                    layout_tax.setVisibility(View.GONE);
                }
                else
                    layout_tax.setVisibility(View.VISIBLE);
            }
        });

        mSelectInstitute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Type and id are read for every position, and the placeholder gives 0 for both.
                // Only a real institute resets the course lists to their placeholder and loads its
                // courses.
                instituteTypeId=mIntituteTypeArray.get(i);
                instituteId=mIntituteIdArray.get(i);

                if (i>=1){
                    Log.e("type",""+instituteTypeId+instituteId);
                    mCourseNameArray.clear();
                    mCourseIdArray.clear();
                    mCourseIdArray.add(0,0);
                    mCourseNameArray.add(0,"Select Course");
                    pd.setMessage("Loading");
                    pd.show();
                    setCourseSpinnerData(instituteId);
                    mCourseLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSelectCourse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // courseId is stored for any position. A real course resets the class lists, loads
                // that course's classes and unlocks the roll number field.
                courseId=mCourseIdArray.get(i);
                if (i>=1){
                    Log.e("type",""+instituteTypeId+instituteId);
                    mClassIdArray.clear();
                    mClassNameArray.clear();
                    mClassIdArray.add(0,0);
                    mClassNameArray.add(0,"Select Class");
                    pd.setMessage("Loading");
                    pd.show();
                    SetClassSpinnerData(courseId);
                    mClassLayout.setVisibility(View.VISIBLE);
                    mRollNumber.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSelectClass.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // classId is only stored here, with 0 for the placeholder; createUniqueId sends it
                // with the order.
                classId=mClassIdArray.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Posts the session id, the typed amount (not the total with fee), the code and a fixed
     * category to Urls.check_promocode. Both outcomes hide the input row and show the message row.
     * Only Message "Success" together with Status "1" marks the code as applied, storing the
     * field's text as it stands when the response arrives.
     */
    private void checkPromocode() {

        pd.setMessage("Verifying..");
        pd.show();
        JSONObject jsonObectId = new JSONObject();
        try {
            jsonObectId.put("sessid",SharedPrefSave.getInstance(FeesRechargeActivity.this).getString("message"));
            jsonObectId.put("order_amount",mFees.getText().toString());
            jsonObectId.put("offer_code",coupon_fee.getText().toString());
            jsonObectId.put("category_id","9");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        Log.v("pr_req",jsonObectId.toString());

        final JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.check_promocode, jsonObectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                    pd.dismiss();
                Log.e("resp", response.toString());

                try {
                    if(response.optString("Message").equals("Success") && response.optString("Status").equals("1")){
                        // Only the first entry of data supplies the cashback amount. If data is
                        // missing, getJSONArray throws JSONException before any view changes, and
                        // the catch leaves both rows as they were.
                        JSONObject jsonObject=response.getJSONArray("data").optJSONObject(0);
                        coupan_edit_text_layout_fee.setVisibility(View.GONE);
                        promocode_msg_layout_fee.setVisibility(View.VISIBLE);
                        promo_msg_fee.setTextColor(Color.parseColor("#2b6604"));
                        promo_msg_fee.setText("Success!"+"\n" + "Cashback of Rs."+jsonObject.optString("discount_amount")+" will be credited to your wallet within 24 hours.");

                        appliedPromocode=coupon_fee.getText().toString();
                        isPromoApplied=true;
                    }
                    else {
                        coupan_edit_text_layout_fee.setVisibility(View.GONE);
                        promocode_msg_layout_fee.setVisibility(View.VISIBLE);
                        promo_msg_fee.setTextColor(Color.RED);
                        promo_msg_fee.setText("Invalid Promo code");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only dismisses the dialog; the rows and the promo state stay
                // unchanged and no message is shown.
                Log.e("error", error.toString());
                pd.dismiss();
            }
        });
        // 30 second timeout with zero retries and no backoff, so Volley sends the request once.
        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        // Every request in this class is queued under this same tag.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");
    }

    /**
     * Compares roundtotalAmt with the cached wallet balance to pick orderpaytypeid. Example with a
     * total of 1029.97: a wallet of 500 gives remain 529.97 and type 3; a wallet of exactly
     * 1029.97 gives remain 0 and type 2; a wallet of 2000 gives remain 2000 minus 1029.97 and type
     * 2. Unchecking sets type 1. The fee watcher also calls this whenever the box is checked.
     */
    public void checkbox_clicked_fee(View view)
    {
        if(mWalletBalanceCheckBox.isChecked())
        {
            walletRemainingBalance.setVisibility(View.VISIBLE);
            // the total with fee, as the order sends it
            double bal=roundtotalAmt;
            // Double.parseDouble throws NumberFormatException if the cached balance is not a
            // number, so the preference must hold one.
            double wall=Double.parseDouble(mPrefSave.getString("wallet_Balance"));
            if(bal>wall)
            {

                remain=bal-wall;
                Log.e("remain",remain+"");
                // When the total exceeds the wallet, the label shows 0 while remain holds how far
                // the total goes past the balance.
                walletRemainingBalance.setText("Remaining Balance : ₹0");
                orderpaytypeid=3;
            }
            else if(bal==wall)
            {
                remain=bal-wall;
                Log.e("remain",remain+"");
                walletRemainingBalance.setText("Remaining Balance : ₹0");
                orderpaytypeid=2;


            }
            else
            {
                Log.e("remain",remain+"");
                remain=wall-bal;
                // Only this branch shows a nonzero remainder: the balance left in the wallet after
                // the total is taken out.
                walletRemainingBalance.setText("Remaining Balance : ₹"+remain);
                orderpaytypeid=2;

            }

        }
        else
        {
            orderpaytypeid=1;

            // INVISIBLE rather than GONE keeps the text's space in the layout.
            walletRemainingBalance.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Posts the institute id to Urls.get_course and appends each returned course after the
     * placeholder added by the institute listener. An empty list hides the course spinner and
     * unlocks the roll number so the flow can go on without a course; an error dismisses the
     * dialog and shows a toast.
     */
    private void setCourseSpinnerData(int selectedInstitute) {

        JSONObject json = new JSONObject();
        try {
            json.put("instituteid",selectedInstitute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, Urls.get_course, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("data", ""+response.toString());
                try {
                    JSONArray courseArray=response.getJSONArray("data");
                    if(courseArray.length()>0){
                        // shown again after an institute without courses hid it
                        mSelectCourse.setVisibility(View.VISIBLE);
                        for (int i=0;i<courseArray.length();i++){
                            JSONObject jsonObj=courseArray.optJSONObject(i);
                            int courseid=jsonObj.optInt("courseid");
                            String course_name=jsonObj.optString("course_name");
                            courseModel.setCourse_id(courseid);
                            courseModel.setCourse_name(course_name);
                            mCourseArray.add(courseModel);
                            mCourseNameArray.add(course_name);
                            mCourseIdArray.add(courseid);
                            // A new adapter is set on each pass, so the one left after the loop
                            // holds the full list.
                            MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(FeesRechargeActivity.this,
                                    android.R.layout.simple_spinner_item,
                                    mCourseNameArray);
                            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                            mSelectCourse.setAdapter(adapter);
                        }
                    }
                    else {
                        mSelectCourse.setVisibility(View.GONE);
                        mRollNumber.setEnabled(true);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(FeesRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(request, "get_number_property");
    }

    /**
     * Posts the city id to Urls.get_institute and appends name, type id and institute id for each
     * entry, keeping the three lists aligned with spinner positions. Unlike the course and class
     * loaders, an empty list changes nothing and leaves only the placeholder.
     */
    private void setInstituteSpinnerData(int cityId) {
        JSONObject json = new JSONObject();

        try {
            json.put("cityid",cityId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Urls.get_institute, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("responsein", response.toString());
                pd.dismiss();
               try {
                    JSONArray instituteArray = response.getJSONArray("data");

                    for (int i=0;i<instituteArray.length();i++){
                        JSONObject obj = instituteArray.getJSONObject(i);
                        String intituteName = obj.optString("institute_name");
                        String instituteAddress = obj.optString("institute_add");
                        int instituteType = obj.optInt("instypid");
                        // This local instituteId hides the field of the same name; the field
                        // changes only when the institute spinner reports a selection.
                        int instituteId = obj.optInt("instmid");
                        instituteModel.setInstmid(instituteId);
                        instituteModel.setInstitute_name(intituteName);
                        instituteModel.setInstypid(instituteType);
                        instituteModel.setInstitute_add(instituteAddress);
                        mInstituteArray.add(instituteModel);
                        mInstituteListArray.add(intituteName);
                        mIntituteTypeArray.add(instituteType);
                        mIntituteIdArray.add(instituteId);

                        MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(FeesRechargeActivity.this,
                                android.R.layout.simple_spinner_item,
                                mInstituteListArray);
                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                        mSelectInstitute.setAdapter(adapter);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(FeesRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(objectRequest,"get_number_property");

    }

    /**
     * Posts an empty JSON object to Urls.get_city and appends each city after the placeholder.
     * getInt and getString throw if an entry lacks cityid or cityname, which ends the loop at that
     * entry and keeps the adapter holding the cities already read.
     */
    private void setCitySpinnerData() {
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.get_city, new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("data", ""+response.toString());
                pd.dismiss();
                try {
                    JSONArray data_aaray=response.getJSONArray("data");

                    for (int i =0;i<data_aaray.length();i++){
                        JSONObject obj=data_aaray.getJSONObject(i);
                        int cityid=obj.getInt("cityid");
                        String cityname=obj.getString("cityname");
                        mCityListArray.add(cityname);
                        mCityIdListArray.add(cityid);
                        cityModel.setCityid(cityid);
                        cityModel.setCityname(cityname);
                        mCityArray.add(cityModel);

                        MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(FeesRechargeActivity.this,
                                android.R.layout.simple_spinner_item,
                                mCityListArray);
                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                        mSelectCity.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("errormsg", error.toString());
                pd.dismiss();
                Toast.makeText(FeesRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(mJsonObjectRequest,"get_number_property");

    }

    /**
     * Posts the current instituteId field and the given course id to Urls.get_class_fees. Returned
     * classes follow the placeholder, and an empty list hides the class spinner and unlocks the
     * roll number. As in the city loader, a missing classid or class_name ends the loop at that
     * entry.
     */
    public void SetClassSpinnerData(int courseId) {
        JSONObject jsonObClass = new JSONObject();
        try {
            jsonObClass.put("instituteid",instituteId);
            jsonObClass.put("courseid",courseId);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequestClass = new JsonObjectRequest(Request.Method.POST, Urls.get_class_fees, jsonObClass, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("data",""+response.toString());
                if(!response.equals(null)){
                    try {
                        JSONArray class_array=response.getJSONArray("data");
                        if(class_array.length()>0){
                            // shown again after a course without classes hid it
                            mSelectClass.setVisibility(View.VISIBLE);
                            for(int i=0;i<class_array.length();i++){
                                JSONObject obj=class_array.getJSONObject(i);
                                int classid=obj.getInt("classid");
                                String class_name=obj.getString("class_name");

                                mClassNameArray.add(class_name);
                                mClassIdArray.add(classid);
                                classModel.setClassId(classid);
                                classModel.setClass_name(class_name);
                                mClassArray.add(classModel);
                                MySpinnerRegularFontAdapter adapter = new MySpinnerRegularFontAdapter(FeesRechargeActivity.this,
                                        android.R.layout.simple_spinner_item,
                                        mClassNameArray);
                                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                                mSelectClass.setAdapter(adapter);
                            }
                        }
                        else {
                            mSelectClass.setVisibility(View.GONE);
                            mRollNumber.setEnabled(true);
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
                Toast.makeText(FeesRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestClass,"get_number_property");

    }

    /**
     * After validation the user check is queued before the dialog is shown. Volley delivers the
     * response later on the main thread, so this show still comes before the handler's dismiss.
     * setCancelable(false) holds for every later use of the shared dialog, since nothing turns it
     * back on.
     */
    @Override
    public void onClick(View view) {
        if(checkValid()) {
            String aff = mFees.getText().toString().trim();
            amounttt = Integer.parseInt(aff);
            checkUserPresent();
            pd.setMessage("Loading");
            pd.setCancelable(false);
            pd.show();
        }
    }
    /**
     * Posts the session id and institute id to Urls.eko_if_user_exist_fee. Status "1" opens
     * CreateFeeUserActivity with the server message, the institute id and the total as text.
     * Status "0" takes Recipien_ID and creates the order. Any other status only dismisses the
     * dialog.
     */
    private void checkUserPresent() {
        JSONObject json=new JSONObject();
        try {
            json.put("sessid",mPrefSave.getString("message"));
            json.put("instid",instituteId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Urls.eko_if_user_exist_fee, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response",response.toString());
                pd.dismiss();
                String status=response.optString("Status");
                String message=response.optString("Message");
                if (status.equals("1")){
                    Intent i=new Intent(FeesRechargeActivity.this,CreateFeeUserActivity.class);
                    i.putExtra("usernameexist",message);
                    i.putExtra("instituteid",instituteId);
                    Log.e("intizcn",""+instituteId);
                    // The total with fee travels as a string, for example 1029.97 becomes
                    // "1029.97".
                    i.putExtra("amount",""+roundtotalAmt);
                    startActivity(i);

                }
                else if(status.equals("0")){
                    transid_beni=response.optString("Recipien_ID");
                    createUniqueId(transid_beni);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(FeesRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get_number_property");

    }
    /**
     * Builds the order from shared state: roundtotalAmt as orderamount, the roll number, the
     * recipient id, the institute, course and class ids, the unrounded tax as fee, and the promo
     * flags. For each data entry with status "1" it caches the returned wallet amount and opens
     * WebviewPaymentActivity with the current orderpaytypeid and the server's order id and amount.
     */
    private void createUniqueId(String recpi_Id) {
        double payAmount=roundtotalAmt;

        JSONObject jsonObectId = new JSONObject();
        try {
            jsonObectId.put("sessid",SharedPrefSave.getInstance(FeesRechargeActivity.this).getString("message"));
            jsonObectId.put("ordertypeid",9);
            jsonObectId.put("orderamount",payAmount);
            jsonObectId.put("rollnumber",mRollNumber.getText().toString().trim());
            jsonObectId.put("refdatadetails", recpi_Id);
            jsonObectId.put("instituteid", instituteId);
            jsonObectId.put("courseid", courseId);
            jsonObectId.put("classid", classId);
            jsonObectId.put("fee", tax);

            // isoffer goes as the string "1" or "0", with an empty offercode when no promo has
            // been applied.
            if(isPromoApplied){
                jsonObectId.put("isoffer","1");
                jsonObectId.put("offercode",appliedPromocode);

            }
            else{
                jsonObectId.put("isoffer","0");
                jsonObectId.put("offercode","");

            }


            Log.e("response",jsonObectId.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final JsonObjectRequest jsonObjectRequestId = new JsonObjectRequest(Request.Method.POST, Urls.create_id_tranaction_fees, jsonObectId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The dialog is not dismissed on success here, because checkUserPresent's handler
                // dismissed it before calling this method.
                Log.e("resp", response.toString());
                try {
                    JSONArray jsonArray=response.getJSONArray("data");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.optJSONObject(i);
                        // Entries without status "1" are skipped with no message, so a refused
                        // order opens no screen.
                        if (jsonObject.optString("status").equals("1")){
                            walletAmount=jsonObject.optString("walletamount");
                            ordermainid=jsonObject.optString("ordermainid");
                            orderamount=jsonObject.optString("orderamount");
                            mPrefSave.setString("wallet_Balance",walletAmount);
                            Log.e("orderamount",walletAmount+"  "+orderamount+"  "+ordermainid);
                            Intent intent=new Intent(FeesRechargeActivity.this,WebviewPaymentActivity.class);
                            intent.putExtra("sessid",mPrefSave.getString("message"));
                            intent.putExtra("orderpaytypeid",""+orderpaytypeid);
                            intent.putExtra("ordermainid",ordermainid);
                            intent.putExtra("orderamount",orderamount);
                            startActivity(intent);


                        }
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
                Toast.makeText(FeesRechargeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // Same single-attempt policy as the promo check: 30 second timeout, no retries.
        jsonObjectRequestId.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");
    }

    /**
     * Posts the session id, the given pay type, the ordermainid set by createUniqueId, and the
     * total to Urls.order_pay_type. The response branch tests the orderpaytypeid field, not the
     * parameter. Type 2 reads Status and Message, refreshes the wallet and, on Status "1", opens
     * OrderHistory and finishes; any other type opens PayUPaymentActivity for each data entry with
     * its transaction id and amount. Errors are ignored.
     */
    private void createPayUTransactionId(int oderpaytypeid) {
        double payAmount=roundtotalAmt;
        JSONObject jsonObjPay = new JSONObject();
        try {
            jsonObjPay.put("sessid",mPrefSave.getString("message"));
            jsonObjPay.put("orderpaytypeid",oderpaytypeid);
            jsonObjPay.put("ordermainid",ordermainid);
            jsonObjPay.put("orderamount",""+payAmount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("json",jsonObjPay.toString());
        final JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Urls.order_pay_type, jsonObjPay, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("urls pay",Urls.order_pay_type);
                // Day/month/year with 24-hour time, taken when the response arrives and passed to
                // OrderHistory.
                SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDateandTime=sdf.format(new Date());
                if (orderpaytypeid==2){
                    String Status =response.optString("Status");
                    String messageRevert=response.optString("Message");
                    if (Status.equals("1")){

                        // The wallet is refreshed on both outcomes, so the cached balance follows
                        // the server either way.
                        UpadteWalletBalance();
                        Toast.makeText(FeesRechargeActivity.this, ""+messageRevert, Toast.LENGTH_SHORT).show();
                        Intent i=new Intent(FeesRechargeActivity.this, OrderHistory.class);
                        // The number extra carries the typed fee amount, not the total with fee.
                        i.putExtra("number",mFees.getText().toString().trim());
                        i.putExtra("type","prepaid");
                        i.putExtra("dateAndTime",currentDateandTime);
                        i.putExtra("ordertype","2");
                        i.putExtra("orderid",ordermainid);
                        startActivity(i);
                        finish();
                    }
                    else {
                        UpadteWalletBalance();
                        Toast.makeText(FeesRechargeActivity.this, ""+messageRevert, Toast.LENGTH_SHORT).show();
                    }

                }
                else {

                    try {
                        JSONArray jsonArray=response.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject=jsonArray.optJSONObject(i);
                            transId=jsonObject.optString("txtiddetails");
                            orderamount=jsonObject.optString("orderamount");
                            Intent intent=new Intent(FeesRechargeActivity.this, PayUPaymentActivity.class);
                            intent.putExtra("ammount",""+orderamount);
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get_number_property");
    }

    /**
     * Posts the session id to Urls.get_wallet_balance. For each data entry it caches walletamount
     * in preferences and writes it into the static balance views of HomeFragment and
     * ProfileFragment, so those views must already exist when the response arrives. Errors are
     * ignored.
     */
    private void UpadteWalletBalance() {
        JSONObject jsonBalance = new JSONObject();
        try {
            jsonBalance.put("sessid",mPrefSave.getString("message"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest1=new JsonObjectRequest(Request.Method.POST, Urls.get_wallet_balance, jsonBalance, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray jsonArray=response.getJSONArray("data");
                    for(int i=0;i<jsonArray.length();i++) {
                        JSONObject jsonObject=jsonArray.optJSONObject(i);
                        walletBalanceText=jsonObject.optString("walletamount");
                        mPrefSave.setString("wallet_Balance",walletBalanceText);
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest1,"get_number_property");

    }

    /**
     * Checks run in order: roll number, then amount. Only the first failing field gets an error
     * and focus. The fee watcher already clears amounts above 5000, and this check rejects one
     * under 200.
     */
    private boolean checkValid() {
        boolean check=false;
        if (mRollNumber.getText().toString().isEmpty()){
            mRollNumberInputLayout.setError("Please enter your Roll Number.");
            mRollNumber.requestFocus();
        }
        else {
            resetError(mRollNumberInputLayout);
            if (mFees.getText().toString().isEmpty()){
                mFeeAmountInputLayout.setError("Please enter the Fess Amount");
                mFees.requestFocus();
            }
            else {
                resetError(mFeeAmountInputLayout);
                String af = mFees.getText().toString().trim();
                // Integer.parseInt accepts only whole numbers, so text such as 250.5 throws
                // NumberFormatException.
                amounttt = Integer.parseInt(af);
                if (amounttt<200){
                    mFeeAmountInputLayout.setError("Please enter amount between 200 to 5000");
                    mFees.requestFocus();
                }
                else {
                    resetError(mFeeAmountInputLayout);
                    check=true;
                }
            }
        }
        return check;
    }

    /**
     * Clears the message and turns error mode off, which also drops the space the layout keeps for
     * an error line.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

}
