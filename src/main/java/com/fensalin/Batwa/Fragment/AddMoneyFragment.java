/*
 * Lets the user pick an amount, optionally verify a promo code with the server, then post an
 * add-money order and open the payment web view with the order id and amount the server returns.
 * Tapping the bank card shows the amount, preset and coupon areas. A successful promo check sets
 * isPromoApplied and appliedPromocode, and addMoneyFromBank reads them to fill isoffer and
 * offercode. The send button runs checkValid and then addMoneyFromBank. Both of those requests
 * share the ProgressDialog pd, which their callbacks dismiss. Every request here waits up to 30
 * seconds and is sent once, with no retries.
 */
package com.fensalin.Batwa.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;
import com.fensalin.Batwa.WebviewPaymentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyFragment extends Fragment implements View.OnClickListener {


    private View root_view;
    private Context context;
    /**
     * Set true only by a successful promo check and cleared by the clear button. addMoneyFromBank
     * uses it to choose between isoffer "1" and "0".
     */
    private boolean isPromoApplied = false;
    /**
     * Holds the code that was accepted, read from the coupon field when the success reply arrives.
     * It is empty whenever isPromoApplied is false.
     */
    private String appliedPromocode = "";
    /**
     * One dialog shared by the promo check, the add-money request and createPayUTransactionId, so
     * the last show or dismiss wins.
     */
    private ProgressDialog pd;
    /**
     * Its "message" entry is sent as the session id, sessid, in every request here.
     */
    private SharedPrefSave mprefSave;
    //Add Bank Money
    private CardView bank_add_money;
    private TextInputLayout mEnterAmountLayout;
    private TextInputEditText mEnterAmount;
    private Button mSendMoneyToBankButton;
    private LinearLayout mEnterAmountLinearLayout, pre_value_button;
    private EditText coupon_addm;
    private Button apply_mobile_addm, clear_promo2_addm;
    private RelativeLayout promocode_msg_layout_addm, coupan_edit_text_layout_addm;
    private TextView promo_msg_addm;
    private Button b_add_100, b_add_200, b_add_500, b_add_1000;

    /**
     * Filled from the add-money reply. ordermainid and orderamount are also read later by
     * createPayUTransactionId, so they must be set first.
     */
    private String orderamount;
    private String ordermainid;
    private String walletAmount;

    private ImageView add_money, wallet_money;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root_view = inflater.inflate(R.layout.fragment_add_money, container, false);
        context = root_view.getContext();

        initialise_view(root_view);
        // pd and mprefSave are created after the listeners are attached. This works because no
        // listener can fire before onCreateView returns.
        pd = new ProgressDialog(getActivity());
        mprefSave = SharedPrefSave.getInstance(getActivity());

        return root_view;
    }

    private void initialise_view(View root_view) {
        bank_add_money = (CardView) root_view.findViewById(R.id.bank_add_money);
        add_money = (ImageView) root_view.findViewById(R.id.add_money);
        wallet_money = (ImageView) root_view.findViewById(R.id.wallet_money);

        mEnterAmountLayout = (TextInputLayout) root_view.findViewById(R.id.enter_amount_from_bank_layout);
        mEnterAmount = (TextInputEditText) root_view.findViewById(R.id.enter_amount_from_bank);
        mSendMoneyToBankButton = (Button) root_view.findViewById(R.id.send_money_to_bank_button);
        mEnterAmountLinearLayout = (LinearLayout) root_view.findViewById(R.id.enterAmountLinerLayout);
        pre_value_button = (LinearLayout) root_view.findViewById(R.id.pre_value_button);

        b_add_100 = (Button) root_view.findViewById(R.id.btn_add_100);
        b_add_200 = (Button) root_view.findViewById(R.id.btn_add_200);
        b_add_500 = (Button) root_view.findViewById(R.id.btn_add_500);
        b_add_1000 = (Button) root_view.findViewById(R.id.btn_add_1000);

        // Each preset button only overwrites the amount text. It does not validate the amount or
        // touch an already applied promo.
        b_add_100.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnterAmount.setText("100");
            }
        });
        b_add_200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnterAmount.setText("200");
            }
        });
        b_add_500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnterAmount.setText("500");
            }
        });
        b_add_1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEnterAmount.setText("1000");
            }
        });

        // Both views go to this fragment's onClick, which tells them apart by view id.
        bank_add_money.setOnClickListener(this);
        mSendMoneyToBankButton.setOnClickListener(this);

        coupon_addm = (EditText) root_view.findViewById(R.id.coupon_addm);
        apply_mobile_addm = (Button) root_view.findViewById(R.id.apply_mobile_addm);
        promocode_msg_layout_addm = (RelativeLayout) root_view.findViewById(R.id.promocode_msg_layout_addm);
        coupan_edit_text_layout_addm = (RelativeLayout) root_view.findViewById(R.id.coupan_edit_text_layout_addm);
        promo_msg_addm = (TextView) root_view.findViewById(R.id.promo_msg_addm);
        clear_promo2_addm = (Button) root_view.findViewById(R.id.clear_promo2_addm);

        // The message row stays hidden until a promo check answers.
        promocode_msg_layout_addm.setVisibility(View.GONE);

        // Resets the views and drops the accepted code.
        clear_promo2_addm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coupon_addm.setText("");
                promo_msg_addm.setText("");
                isPromoApplied = false;
                appliedPromocode = "";
                promocode_msg_layout_addm.setVisibility(View.GONE);
                coupan_edit_text_layout_addm.setVisibility(View.VISIBLE);
            }
        });
        apply_mobile_addm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is asked only when both fields are non-empty. Otherwise the toast
                // names whatever is missing: amount "500" with an empty code gives "Please enter
                // promocode".
                if (!coupon_addm.getText().toString().equals("") && !mEnterAmount.getText().toString().equals("")) {
                    checkPromocode();
                } else {
                    if(coupon_addm.getText().toString().equals("") && mEnterAmount.getText().toString().equals("")){
                        Toast.makeText(getActivity().getApplicationContext(), "Enter amount and promocode", Toast.LENGTH_SHORT).show();
                    }else if(mEnterAmount.getText().toString().equals("")){
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter amount", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), "Please enter promocode", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Posts the session id, the typed amount, the code and category_id "12" to the promo endpoint,
     * then swaps the coupon input row for a green or red message depending on the reply.
     */
    private void checkPromocode() {
        pd.setMessage("Verifying..");
        pd.show();

        JSONObject jsonObectId = new JSONObject();
        try {

            // Reads the same "message" entry as mprefSave, through a fresh getInstance call on the
            // application context.
            jsonObectId.put("sessid", SharedPrefSave.getInstance(getActivity().getApplicationContext()).getString("message"));
            jsonObectId.put("order_amount", mEnterAmount.getText().toString());
            jsonObectId.put("offer_code", coupon_addm.getText().toString());
            // Sent as the string "12", the same value addMoneyFromBank sends as the integer
            // ordertypeid.
            jsonObectId.put("category_id", "12");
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
                    // Both Message "Success" and Status "1" are needed. optString returns "" for a
                    // missing key, so a reply without them falls to the invalid branch.
                    if (response.optString("Message").equals("Success") && response.optString("Status").equals("1")) {
                        // The discount comes from the first element of "data". If "data" is
                        // missing, getJSONArray throws before any view changes, and the catch
                        // below leaves the screen as it was.
                        JSONObject jsonObject = response.getJSONArray("data").optJSONObject(0);
                        coupan_edit_text_layout_addm.setVisibility(View.GONE);

                        promocode_msg_layout_addm.setVisibility(View.VISIBLE);
                        promo_msg_addm.setTextColor(Color.GREEN);
                        promo_msg_addm.setText("Success!\nCashback of Rs." + jsonObject.optString("discount_amount") + 
                        " will be credited to your wallet within 24 hours.");
                        // The code is read from the field when the reply arrives, not when the
                        // request was sent.
                        appliedPromocode = coupon_addm.getText().toString();
                        isPromoApplied = true;
                    } else {
                        // The input row is hidden on failure too. Only the clear button or a tap
                        // on the bank card makes it visible again.
                        coupan_edit_text_layout_addm.setVisibility(View.GONE);

                        promocode_msg_layout_addm.setVisibility(View.VISIBLE);
                        promo_msg_addm.setTextColor(Color.RED);
                        promo_msg_addm.setText("Invalid Promo code");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the dialog is dismissed. The promo state and the views
                // stay as they were.
                Log.e("error", error.toString());
                pd.dismiss();
            }
        });
        int socketTimeout = 30000;
        // A timeout of 30000 ms, with 0 retries and a backoff multiplier of 0, so the request is
        // attempted once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        jsonObjectRequestId.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestId, "get_number_property");

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bank_add_money:
                mEnterAmountLinearLayout.setVisibility(View.VISIBLE);
                pre_value_button.setVisibility(View.VISIBLE);
                coupan_edit_text_layout_addm.setVisibility(View.VISIBLE);
                break;
            case R.id.send_money_to_bank_button:
                // The dialog is shown after the request is queued. Volley delivers the reply later
                // on the main thread, so dismiss always comes after show. setCancelable(false)
                // keeps the back key from closing the dialog while it waits.
                if (checkValid()) {
                    addMoneyFromBank();
                    pd.setMessage("Loading");
                    pd.show();
                    pd.setCancelable(false);
                }
                break;


        }
    }

    /**
     * Checks run in order, and the first failure sets its error and focuses the field. "" fails as
     * empty and "0" fails the zero check. "15000" parses to 15000, which is above 10000, so it
     * fails. "10000" passes because the limit test is strictly greater.
     */
    private boolean checkValid() {
        boolean valid = false;
        if (mEnterAmount.getText().toString().isEmpty()) {
            mEnterAmountLayout.setError("Please enter Amount");
            mEnterAmount.requestFocus();
        } else {
            resetError(mEnterAmountLayout);
            if (mEnterAmount.getText().toString().equals("0")) {
                mEnterAmountLayout.setError("Please enter Amount more than ₹0");
                mEnterAmount.requestFocus();
            } else {
                resetError(mEnterAmountLayout);
                if (Double.parseDouble(mEnterAmount.getText().toString()) > 10000) {
                    mEnterAmountLayout.setError("Maximum limit to add money is ₹10,000");
                    mEnterAmount.requestFocus();
                } else {
                    resetError(mEnterAmountLayout);
                    valid = true;
                }
            }
        }
        return valid;
    }

    /**
     * Clearing the text alone would leave the error display enabled, so it is switched off as
     * well.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }

    /**
     * Posts the session id, order type 12, the trimmed amount and the promo fields, taken from
     * isPromoApplied and appliedPromocode, to the add-money endpoint.
     */
    private void addMoneyFromBank() {
        JSONObject jsonObjectBank = new JSONObject();
        try {
            jsonObjectBank.put("sessid", mprefSave.getString("message"));
            jsonObjectBank.put("ordertypeid", 12);
            jsonObjectBank.put("orderamount", mEnterAmount.getText().toString().trim());
            // The offer fields depend only on the last promo check result, not on the amount that
            // was checked.
            if (isPromoApplied) {
                jsonObjectBank.put("isoffer", "1");
                jsonObjectBank.put("offercode", appliedPromocode);
            } else {
                jsonObjectBank.put("isoffer", "0");
                jsonObjectBank.put("offercode", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequestBank = new JsonObjectRequest(Request.Method.POST, Urls.add_money_to_wallet, jsonObjectBank, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", response.toString());
                pd.dismiss();
                try {
                    // Every element of "data" is visited. Each one with status "OK" overwrites the
                    // three order fields and starts a payment activity, so several OK entries
                    // would open several.
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject.optString("status").equals("OK")) {
                            walletAmount = jsonObject.optString("walletamount");
                            ordermainid = jsonObject.optString("ordermainid");
                            orderamount = jsonObject.optString("orderamount");
                            Log.e("orderamount", walletAmount + "  " + orderamount + "  " + ordermainid);
                            Intent intent = new Intent(getActivity(), WebviewPaymentActivity.class);
                            intent.putExtra("sessid", mprefSave.getString("message"));
                            // orderpaytypeid is passed to the payment activity as the string "1".
                            intent.putExtra("orderpaytypeid", "1");
                            intent.putExtra("ordermainid", ordermainid);
                            intent.putExtra("orderamount", orderamount);
                            startActivity(intent);
                            // INVISIBLE keeps the space these views take up, unlike GONE. Tapping
                            // the bank card shows them again.
                            mEnterAmountLinearLayout.setVisibility(View.INVISIBLE);
                            pre_value_button.setVisibility(View.INVISIBLE);
                            coupan_edit_text_layout_addm.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed add-money request only dismisses the dialog. The entry views stay
                // visible for another try.
                pd.dismiss();
            }
        });
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        jsonObjectRequestBank.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestBank, "get_number_property");
    }


    /**
     * Posts the stored ordermainid and orderamount to the pay-type endpoint and opens the payment
     * web view. It needs addMoneyFromBank's reply first: before that both fields are null, and
     * org.json's put then leaves those keys out.
     */
    private void createPayUTransactionId() {

        JSONObject jsonObjPay = new JSONObject();
        try {

            jsonObjPay.put("sessid", mprefSave.getString("message"));
            jsonObjPay.put("orderpaytypeid", 1);
            jsonObjPay.put("ordermainid", ordermainid);
            jsonObjPay.put("orderamount", orderamount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("json", jsonObjPay.toString());

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.order_pay_type, jsonObjPay, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        // The transaction id is only logged. The intent is built from the stored
                        // order fields.
                        String transId = jsonObject.optString("txtiddetails");
                        Log.e("transid", transId);
                        Intent intent = new Intent(getActivity(), WebviewPaymentActivity.class);
                        intent.putExtra("sessid", mprefSave.getString("message"));
                        // Here orderpaytypeid is put as the int 1, so the receiver sees an int
                        // extra rather than a string.
                        intent.putExtra("orderpaytypeid", 1);
                        intent.putExtra("ordermainid", ordermainid);
                        intent.putExtra("orderamount", orderamount);
                        startActivity(intent);
                        mEnterAmountLinearLayout.setVisibility(View.INVISIBLE);
                        pre_value_button.setVisibility(View.INVISIBLE);
                        coupan_edit_text_layout_addm.setVisibility(View.INVISIBLE);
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
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 0.0F);
        jsonObjectRequest.setRetryPolicy(policy);
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }
}
