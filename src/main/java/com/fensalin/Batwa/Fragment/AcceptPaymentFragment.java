/*
 * Runs the payment screen, which takes a mobile number and an amount and creates a
 * wallet-to-wallet order, optionally paid partly or fully from the wallet balance stored in
 * preferences. The shared text watcher enables the wallet checkbox once a positive amount is
 * typed. The checkbox listener sets orderpaytypeid and remain, and the send button validates with
 * checkValid before sendMoneyToWallet posts the order and opens the web payment screen. The two
 * cards open WalletToWalletTransfer, or ask the server whether the user exists and open the
 * account-creation or beneficiary screen. Every request sends the session id kept under the
 * preference key "message", and each click handler shows the shared pd dialog that the request
 * callbacks dismiss.
 */
package com.fensalin.Batwa.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.BenificaryDetails;
import com.fensalin.Batwa.CreateUserActivity;
import com.fensalin.Batwa.OrderHistory;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.PayUPaymentActivity;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;
import com.fensalin.Batwa.Utils.Utils;
import com.fensalin.Batwa.WalletToWalletTransfer;
import com.fensalin.Batwa.WebviewPaymentActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptPaymentFragment extends Fragment {
    private CardView bank_transfer_money, wallet_to_wallet;
    private TextInputEditText mTransferNumber;
    private TextInputLayout mTransferNumberLayout;
    private TextInputLayout mTransferMoneyLayout;
    /**
     * Pay type sent with the order: 1 while the wallet checkbox is unticked, 2 when the wallet
     * balance covers the amount, 3 when it falls short. The checkbox listener sets it, and
     * sendMoneyToWallet reads it to pick the amount and pass it on.
     */
    private int orderpaytypeid = 1;
    private SharedPrefSave mPrefSave;
    private LinearLayout enterAmountLinerLayout;
    /**
     * Request code passed to the contact picker, and matched again in onActivityResult to
     * recognise its result.
     */
    private static final int PICK_CONTACT = 1;
    private TextInputEditText mmTransferAmmount, mRemark;
    private Button wallet_money_to_wallet_button;
    private int mSelectedItem = -1;
    private boolean card_opened = false;
    private CheckBox mWalletBalanceCheckBox;
    private TextView walletBalanceText, walletRemainingBalanceText, walletBalanceTextHome;
    private Context context;
    /**
     * For pay type 3 this holds the shortfall (amount minus wallet), which becomes the amount to
     * charge. For type 2 it holds what is left in the wallet after paying. It is only updated
     * while the checkbox is ticked, so it can hold a value from an earlier amount.
     */
    private double remain = 0;
    private ImageView transfer_money;
    private String walletBalance;
    /**
     * ordermainid and orderamount are filled from the sendMoneyToWallet response.
     * createPayUTransactionId reads them, so that response has to arrive first.
     */
    private String ordermainid, transId, operatorId;
    private String orderamount;
    /**
     * One progress dialog shared by every request: click handlers show it and the response and
     * error callbacks dismiss it.
     */
    private ProgressDialog pd;
    /**
     * Kept in a field so the text watcher can call the same listener again when the amount changes
     * while the box stays ticked.
     */
    private CompoundButton.OnCheckedChangeListener walletListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_accept_payment, container, false);
        bank_transfer_money = (CardView) v.findViewById(R.id.bank_transfer_money);
        wallet_to_wallet = (CardView) v.findViewById(R.id.wallet_to_wallet_layout);
        context = v.getContext();
        mTransferNumber = (TextInputEditText) v.findViewById(R.id.enter_number_to_transfer);
        mmTransferAmmount = (TextInputEditText) v.findViewById(R.id.enter_ammount_to_transfer);
        enterAmountLinerLayout = (LinearLayout) v.findViewById(R.id.enterAmountLinerLayout);
        mWalletBalanceCheckBox = (CheckBox) v.findViewById(R.id.wallet_rechargewallet_checkbox);
        walletBalanceText = (TextView) v.findViewById(R.id.wallet_wallet_balance_text_view);
        walletRemainingBalanceText = (TextView) v.findViewById(R.id.wallet_wallet_remaining_balance_text_view);
        wallet_money_to_wallet_button = (Button) v.findViewById(R.id.wallet_money_to_wallet_button);
        mTransferNumberLayout = (TextInputLayout) v.findViewById(R.id.enter_number_to_transfer_layout);
        mTransferMoneyLayout = (TextInputLayout) v.findViewById(R.id.enter_ammount_to_transfer_layout);
        // Preferences hold the session id under "message" and the cached balance under
        // "wallet_Balance". The checkbox listener parses that balance as a double.
        mPrefSave = SharedPrefSave.getInstance(getActivity());
        walletBalanceText.setText("" + mPrefSave.getString("wallet_Balance"));
        // The checkbox stays disabled until the amount field holds a whole number above zero. The
        // text watcher enables it.
        mWalletBalanceCheckBox.setEnabled(false);
        // Both fields share one watcher, which works out which field fired by comparing Editables.
        mTransferNumber.addTextChangedListener(mTextWatcher);
        mmTransferAmmount.addTextChangedListener(mTextWatcher);
        pd = new ProgressDialog(getActivity());
        wallet_to_wallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent walletActivity = new Intent(getActivity(), WalletToWalletTransfer.class);
                startActivity(walletActivity);
            }
        });
        mTransferNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Index 2 is the right-hand drawable, because getCompoundDrawables returns left,
                // top, right, bottom.
                final int DRAWABLE_RIGHT = 2;


                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on the right-hand drawable opens the contact picker
                    if (motionEvent.getRawX() >= mTransferNumber.getRight() - mTransferNumber.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) {
                        requestContactPermission();

                        // Returning true consumes the touch, so the tap on the icon does not also
                        // move the cursor. Any other touch returns false and is handled normally.
                        return true;
                    }
                }

                return false;
            }
        });
        wallet_money_to_wallet_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is queued before the dialog is shown. Volley delivers callbacks on
                // the main thread only after this handler returns, so pd.show always runs before
                // the callback's dismiss.
                if (checkValid()) {
                    sendMoneyToWallet();
                    pd.setMessage("Loading");
                    pd.show();
                    pd.setCancelable(false);
                }
            }
        });
        mWalletBalanceCheckBox.setOnCheckedChangeListener(walletListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The amount is compared with the cached wallet balance to choose the pay type.
                // The watcher only enables the box for a positive whole number, so the amount
                // parse here sees digits.
                if (mWalletBalanceCheckBox.isChecked()) {

                    walletRemainingBalanceText.setVisibility(View.VISIBLE);
                    String balance = mmTransferAmmount.getText().toString().trim();
                    double bal = Double.parseDouble(balance);
                    double wall = Double.parseDouble(mPrefSave.getString("wallet_Balance"));

                    // Amount 500 with wallet 200: remain = 300, type 3, and the
                    // insufficient-balance dialog appears.
                    if (bal > wall) {
                        remain = bal - wall;
                        Log.e("remain", remain + "");
                        walletRemainingBalanceText.setText("Remaining Balance : ₹0");
                        orderpaytypeid = 3;
                        showNoteDialog();
                    } else if (bal == wall) {
                        remain = bal - wall;
                        Log.e("remain", remain + "");
                        walletRemainingBalanceText.setText("Remaining Balance : ₹0");
                        orderpaytypeid = 2;
                    } else {
                        Log.e("remain", remain + "");
                        remain = wall - bal;
                        walletRemainingBalanceText.setText("Remaining Balance : ₹" + remain);
                        orderpaytypeid = 2;
                    }
                } else {
                    // Unticking returns to pay type 1, so the full typed amount is charged. remain
                    // keeps its last value but is not read for type 1.
                    orderpaytypeid = 1;
                    walletRemainingBalanceText.setVisibility(View.INVISIBLE);
                }
            }
        });
        bank_transfer_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is queued first and the dialog shown afterwards. This follows the
                // same main-thread ordering as the send button.
                checkUserPresent();
                pd.setMessage("Loading");
                pd.show();
                pd.setCancelable(false);
            }
        });
        return v;
    }

    /**
     * Only informs the user. The OK button just closes the dialog, and the caller has already set
     * pay type 3, so the shortfall is charged.
     */
    private void showNoteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Wallet balance is insufficient!")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Posts the session id to the user-exists endpoint. Status "1" opens CreateUserActivity and
     * passes the server message as "usernameexist". Status "0" opens BenificaryDetails. Any other
     * status only dismisses the dialog.
     */
    private void checkUserPresent() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessid", mPrefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.eko_if_user_exist, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("response", response.toString());
                pd.dismiss();
                String status = response.optString("Status");
                String message = response.optString("Message");
                if (status.equals("1")) {
                    Intent i = new Intent(getActivity(), CreateUserActivity.class);
                    i.putExtra("usernameexist", message);
                    startActivity(i);
                } else if (status.equals("0")) {
                    Intent i = new Intent(getActivity(), BenificaryDetails.class);
                    startActivity(i);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // The tag string lets the request queue group or cancel requests by tag. The send and
        // pay-type requests use the same tag.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Checks run in order and stop at the first failure. That failure puts an error on its layout
     * and moves focus there, and the method returns false. Each passed check clears its earlier
     * error. It returns true only when every check passes.
     */
    private boolean checkValid() {
        boolean isValid = false;
        if (mTransferNumber.getText().toString().isEmpty()) {
            mTransferNumberLayout.setError("Please enter the Mobile.");
            mTransferNumber.requestFocus();
        } else {
            resetError(mTransferNumberLayout);
            // The number must be exactly 10 characters. For example, "98765" fails here, and
            // "9876543210" passes on to the amount checks.
            if (mTransferNumber.getText().toString().length() != 10) {
                mTransferNumberLayout.setError("Please enter valid Mobile.");
                mTransferNumber.requestFocus();
            } else {
                resetError(mTransferNumberLayout);
                if (mmTransferAmmount.getText().toString().isEmpty()) {
                    mTransferMoneyLayout.setError("Please enter Amount");
                    mmTransferAmmount.requestFocus();
                } else {
                    resetError(mTransferMoneyLayout);
                    // This is an exact string match, so only the literal "0" is rejected here.
                    if (mmTransferAmmount.getText().toString().equals("0")) {
                        mTransferMoneyLayout.setError("Please enter Amount more than  ₹0");
                        mmTransferAmmount.requestFocus();
                    } else {
                        resetError(mTransferMoneyLayout);
                        isValid = true;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Clearing the text alone would keep the reserved error space. Disabling the error also
     * collapses it.
     */
    private void resetError(TextInputLayout editTxtInputLayout) {
        editTxtInputLayout.setError(null);
        editTxtInputLayout.setErrorEnabled(false);
    }


    /**
     * Posts the session id to the add-beneficiary endpoint. Its success and error callbacks do
     * nothing with the result.
     */
    private void fillDetailsForTransfer() {
        JSONObject jsonObjectdetails = new JSONObject();
        try {
            jsonObjectdetails.put("sessid", mPrefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.add_benifeciry, jsonObjectdetails, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = 1;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Builds the order request and sends it: the session, order type 10, the amount chosen by pay
     * type, and the destination number as refdatadetails.
     */
    private void sendMoneyToWallet() {
        String payAmount;
        // Types 1 and 2 send the full typed amount. Type 3 sends only the shortfall. For example,
        // 500 typed with 200 in the wallet sends "300.0".
        if (orderpaytypeid == 1) {
            payAmount = mmTransferAmmount.getText().toString().trim();
        } else if (orderpaytypeid == 2) {
            payAmount = mmTransferAmmount.getText().toString().trim();
        } else {
            payAmount = "" + remain;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("sessid", mPrefSave.getString("message"));
            json.put("ordertypeid", 10);
            json.put("orderamount", payAmount);
            json.put("refdatadetails", mTransferNumber.getText().toString().trim());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Urls.createwallettowallet, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("resp", response.toString());
                String status = response.optString("Status");
                String message = response.optString("Message");
                // Status "0" means the order was refused. The amount section is hidden and the
                // server message shown, and no payment screen opens.
                if (status.equals("0")) {
                    card_opened = false;
                    enterAmountLinerLayout.setVisibility(View.GONE);
                    Toast.makeText(context, "" + message, Toast.LENGTH_SHORT).show();
                } else {
                    // Each entry in "data" whose status is "OK" caches its walletamount as the new
                    // balance. It records the order id and amount and starts
                    // WebviewPaymentActivity with the session, pay type, order id and amount. A
                    // JSON error here is only printed, and no screen opens.
                    try {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            String pass = jsonObject.optString("status");
                            if (pass.equals("OK")) {
                                String walletAmount = jsonObject.optString("walletamount");
                                ordermainid = jsonObject.optString("ordermainid");
                                orderamount = jsonObject.optString("orderamount");
                                mPrefSave.setString("wallet_Balance", walletAmount);
                                Log.e("orderamount", walletAmount+"  "+orderamount+"  "+ordermainid);
                                 Intent intent = new Intent(getActivity(), WebviewPaymentActivity.class);
                                     intent.putExtra("sessid",mPrefSave.getString("message"));
                                    intent.putExtra("orderpaytypeid",""+orderpaytypeid);
                                    intent.putExtra("ordermainid", ordermainid);
                                    intent.putExtra("orderamount", orderamount);
                                    startActivity(intent);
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
                pd.dismiss();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // 30 s timeout with zero retries and no backoff, so a timed-out order request is never
        // sent again automatically.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(objectRequest, "get_number_property");
    }


    /**
     * Registers the pay type for the order in ordermainid. The parameter shadows the field, so the
     * value passed in decides both the amount and how the response is handled.
     */
    private void createPayUTransactionId(final int orderpaytypeid) {
        String payAmount;
        if (orderpaytypeid == 1) {
            payAmount = mmTransferAmmount.getText().toString().trim();
        } else if (orderpaytypeid == 2) {
            payAmount = mmTransferAmmount.getText().toString().trim();
        } else {
            payAmount = "" + remain;
        }
        JSONObject jsonObjPay = new JSONObject();
        try {
            jsonObjPay.put("sessid", mPrefSave.getString("message"));
            jsonObjPay.put("orderpaytypeid", orderpaytypeid);
            jsonObjPay.put("ordermainid", ordermainid);
            jsonObjPay.put("orderamount", payAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.order_pay_type, jsonObjPay, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The timestamp is taken when the response arrives and is passed to the order
                // history screen.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                String currentDateandTime = sdf.format(new Date());
                pd.dismiss();
                // Type 2 is settled by the wallet alone. On Status "1" the balance is refreshed,
                // the message shown, and OrderHistory opened with the order id, type "2" and the
                // timestamp. Then the host activity is finished, so Back does not return to this
                // form.
                if (orderpaytypeid == 2) {
                    String Status = response.optString("Status");
                    String messageRevert = response.optString("Message");
                    if (Status.equals("1")) {
                        enterAmountLinerLayout.setVisibility(View.GONE);
                        UpadteWalletBalance();
                        Toast.makeText(getActivity(), "" + messageRevert, Toast.LENGTH_SHORT).show();
                        Intent i = new Intent(getActivity(), OrderHistory.class);
                        i.putExtra("number", mmTransferAmmount.getText().toString().trim());
                        i.putExtra("type", "Transfer to Account");
                        i.putExtra("dateAndTime", currentDateandTime);
                        i.putExtra("ordertype", "2");
                        i.putExtra("orderid", ordermainid);
                        startActivity(i);
                        // getActivity() is null once the fragment is detached. This line needs the
                        // fragment still attached when the response arrives.
                        getActivity().finish();
                    } else {
                        Toast.makeText(context, "" + messageRevert, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    try {
                        // Types 1 and 3 need a card payment. Each entry's txtiddetails becomes the
                        // transaction id for PayUPaymentActivity. The amount passed is the
                        // orderamount the server returned earlier, not the locally computed one.
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            transId = jsonObject.optString("txtiddetails");
                            Log.e("orderpaytypeid", "" + orderpaytypeid);
                            Intent intent = new Intent(getActivity(), PayUPaymentActivity.class);
                            intent.putExtra("ammount", orderamount);
                            intent.putExtra("transactionId", transId);
                            intent.putExtra("product_info", " Accept Payment");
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
                pd.dismiss();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Fetches the current balance. For each entry in "data" it stores walletamount in preferences
     * and writes it straight into the static balance views of HomeFragment and ProfileFragment.
     * Failures are ignored.
     */
    public void UpadteWalletBalance() {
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
                        walletBalance = jsonObject.optString("walletamount");
                        mPrefSave.setString("wallet_Balance", walletBalance);
                        // These are static fields on the other fragments, so this call relies on
                        // those views having been assigned.
                        HomeFragment.walletBalanceTextView.setText("Wallet Balance: ₹" + walletBalance);
                        ProfileFragment.user_profile_walet_balance_text.setText("₹" + walletBalance);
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
     * Opens the phone-number picker once READ_CONTACTS is granted. Without it, this call only asks
     * the activity for the permission with request code 1 and does not open the picker. The picker
     * then opens on a later tap.
     */
    private void requestContactPermission() {
        final String READ_CONTACTS = android.Manifest.permission.READ_CONTACTS;
        int hasPermission = ContextCompat.checkSelfPermission(getActivity(), READ_CONTACTS);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            String[] permission_list = new String[1];
            permission_list[0] = READ_CONTACTS;
            // The request goes through the activity, so the permission result reaches the
            // activity's callback, not this fragment.
            ActivityCompat.requestPermissions(getActivity(), permission_list, 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        }
    }

    /**
     * Handles the contact picker result. Only PICK_CONTACT with RESULT_OK is processed, and any
     * other result is ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The picked URI ends with the phone row's _ID, which is used to query that
                    // one row and read its NUMBER column.
                    String id = contactData.getLastPathSegment();
                    Cursor c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?",
                            new String[]{id}, null);

                    int phoneIdx = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // The number is used only when exactly one row matches. The cursor is closed
                    // in every RESULT_OK case.
                    if (c.getCount() == 1) {
                        if (c.moveToFirst()) {
                            // Normalise the picked number to a plain 10-digit mobile number
                            String cNumber = c.getString(phoneIdx);
                            // The raw number and whether it starts with '0' are saved before
                            // cleanup, because the leading-zero step below rebuilds from the raw
                            // value.
                            String pickedNumber = cNumber;
                            Character abc = cNumber.charAt(0);
                            boolean checckk = abc.equals('0');
                            // Only the first matching branch runs. "+91 98765 43210" loses the
                            // prefix and then its spaces. "+919876543210" loses "+91". "98765
                            // 43210" loses spaces. "98765-43210" loses dashes. Any result ends as
                            // "9876543210".
                            if (cNumber.contains("+91 ") && cNumber.contains(" ")) {
                                cNumber = cNumber.replace("+91 ", "");
                                cNumber = cNumber.replace(" ", "");
                                Log.e("abc", "" + cNumber + "   hiii");

                            } else if (cNumber.contains("+91")) {
                                cNumber = cNumber.replace("+91", "");
                                Log.e("abc", "" + cNumber + "   hiii  ad");
                            } else if (cNumber.contains(" ")) {
                                cNumber = cNumber.replace(" ", "");
                                Log.e("abc", "" + cNumber + "   hiii dfgg");
                            } else if (cNumber.contains("-")) {
                                cNumber = cNumber.replace("-", "");
                                Log.e("abc", "" + cNumber + "   hiii   pgo");
                            } else {
                                Log.e("abc", "" + cNumber + "   hiii  kmn");
                            }
                            // For example, "098765 43210" first loses its spaces, then is rebuilt
                            // from pickedNumber as "98765 43210". The space pass below then turns it
                            // into "9876543210".
                            if (checckk) {
                                cNumber = pickedNumber.substring(1);
                                Log.e("abc", "" + cNumber + "   hiii bjkb");
                            }
                            if (cNumber.contains(" ")) {
                                cNumber = cNumber.replace(" ", "");
                                Log.e("abc", "" + cNumber + "   hiii bjkbasf");
                            }
                            // Anything longer is cut to its first 10 characters. For example,
                            // "98765432101" becomes "9876543210". The cursor is then placed at the
                            // end of the text.
                            if (cNumber.length() >= 10) {
                                mTransferNumber.setText(cNumber.substring(0, 10));
                                mTransferNumber.setSelection(cNumber.substring(0, 10).length());
                            } else {
                                mTransferNumber.setText(cNumber);
                                mTransferNumber.setSelection(cNumber.length());
                            }
                        }
                    }
                    c.close();
                }
                break;
        }
    }

    /**
     * Shared by both input fields. It clears each field's error as the user types, and it keeps
     * the wallet checkbox and remaining-balance figures in step with the amount.
     */
    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // s is the Editable of the field that changed. Its hash code is compared with each
            // field's own Editable to find which field fired.
            if (mTransferNumber.getText().hashCode() == s.hashCode()) {
                // Reaching 10 characters hides the keyboard, since checkValid accepts no other
                // length.
                if (s.length() == 10) {
                    Utils.hideKeybaord(getActivity(), mTransferNumber);
                }
                resetError(mTransferNumberLayout);
            } else if (mmTransferAmmount.getText().hashCode() == s.hashCode()) {
                // The empty check keeps the parse from running after the field is cleared.
                // The checkbox is enabled while the amount parses as a whole number above zero,
                // and unticked and disabled otherwise.
                if (s.length() > 0 && Integer.parseInt(s.toString()) > 0) {
                    mWalletBalanceCheckBox.setEnabled(true);
                } else {
                    mWalletBalanceCheckBox.setChecked(false);
                    mWalletBalanceCheckBox.setEnabled(false);
                }
                // A ticked box works out the pay type and remain again for the new amount.
                if (mWalletBalanceCheckBox.isChecked()) {
                    walletListener.onCheckedChanged(mWalletBalanceCheckBox, true);
                }
                resetError(mTransferMoneyLayout);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
}
