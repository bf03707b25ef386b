/*
 * Lets the signed-in user edit their name and email and change their mobile number through an OTP
 * check, posting JSON to server endpoints with the stored "message" preference as sessid.
 * onActivityCreated finds the views through the activity, fills them from stored preferences and
 * routes all four buttons and the change-password link to onClick. A new number goes through
 * getOtpforthenumber and then verifyOtpServer, while name and email go through updateUserDetails;
 * successful replies also write into static views of ProfileFragment. The shared ProgressDialog pd
 * is shown per click and dismissed in every listener, and mRequest keeps the latest request so
 * onDestroyView can cancel it.
 */
package com.fensalin.Batwa.Fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.ChangePasswordActivity;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.Constants;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.SmsListener;
import com.fensalin.Batwa.Utils.SmsReceiver;
import com.fensalin.Batwa.Utils.Urls;

import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EdidProfileFragment extends Fragment implements View.OnClickListener {
    private Button mUpdateDetails;
    private TextView change_password;
    private EditText name_editText;
    private EditText email_edit_text;
    private TextInputLayout mMobileEditTextLayout;
    private EditText mobile_number_edit_Text;
    private LinearLayout mOtpFeildLayout;
    private Button mSendOtp;
    private RequestQueue mRequestQueue;
    private ProgressDialog pd;
    private EditText verify_otp_edit_text;
    private SharedPrefSave mPref;
    private Button mVerifyOtp;
    private Button mResendOtp;
    /**
     * Holds only the most recently queued request; each new call overwrites it, so onDestroyView
     * cancels just that one.
     */
    private JsonObjectRequest mRequest;

    public EdidProfileFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        // mPref and pd are set here, before onActivityCreated and before any click or reply reads
        // them.
        mPref = SharedPrefSave.getInstance(getActivity());
        pd = new ProgressDialog(getActivity());
        return v;
    }

    /**
     * Posts sessid to get_profile_details and copies name, contact and email from each entry of
     * "data" into the fields, so with several entries the last one wins. getString throws on a
     * missing key; the catch then leaves the remaining fields as they were.
     */
    private void getDetailsApiCall() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sessid", mPref.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest mJsonObjectRequeseditt = new JsonObjectRequest(Request.Method.POST, Urls.get_profile_details, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null reply or an empty JSON object is ignored.
                if (response != null && response.length() > 0) {
                    Log.e("Response1", response.toString());
                    try {
                        JSONArray mArray = response.getJSONArray("data");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject data_obj = mArray.getJSONObject(i);
                            String name = data_obj.getString("name");
                            name_editText.setText("" + name);
                            String contact = data_obj.getString("contact");
                            mobile_number_edit_Text.setText("" + contact);
                            String email = data_obj.getString("email");
                            email_edit_text.setText("" + email);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request shows the Volley error text as a toast.
                Toast.makeText(getActivity(), "" + error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(mJsonObjectRequeseditt);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found through the activity, not the fragment's view, so these ids must resolve
        // within the activity's whole layout; by onActivityCreated the fragment's view is attached
        // and its children can be found.
        name_editText = (EditText) getActivity().findViewById(R.id.edit_profile_fragmet_name);
        email_edit_text = (EditText) getActivity().findViewById(R.id.edit_profile_fragmet_email);
        mobile_number_edit_Text = (EditText) getActivity().findViewById(R.id.edit_profile_fragmet_phone);
        mMobileEditTextLayout = (TextInputLayout) getActivity().findViewById(R.id.edit_profile_phone_layout);
        mOtpFeildLayout = (LinearLayout) getActivity().findViewById(R.id.phone_number_verify);

        mUpdateDetails = (Button) getActivity().findViewById(R.id.update_details);
        change_password = (TextView) getActivity().findViewById(R.id.change_password);
        // The watcher is added before the stored number is set at the prefill below, so that
        // setText fires it once.
        mobile_number_edit_Text.addTextChangedListener(mTextWatcher);


        mSendOtp = (Button) getActivity().findViewById(R.id.sendOtp);
        verify_otp_edit_text = (EditText) getActivity().findViewById(R.id.verify_otp_edit_text);

        // Click listeners
        mUpdateDetails.setOnClickListener(this);
        mSendOtp.setOnClickListener(this);

        // The fields start from values stored in preferences, not from a server call.
        name_editText.setText(mPref.getNameString("UserName"));
        email_edit_text.setText(mPref.getEmailString("UserEmail"));
        mobile_number_edit_Text.setText(mPref.getNumberString("UserNumber"));

        mVerifyOtp = (Button) getActivity().findViewById(R.id.verify_otp_button);
        mVerifyOtp.setOnClickListener(this);
        mResendOtp = (Button) getActivity().findViewById(R.id.resendotp);

        mResendOtp.setOnClickListener(this);
        change_password.setOnClickListener(this);


    }

    /**
     * Posts sessid and the mobile field's text as contact to get_otp_for_number; the reply decides
     * whether the OTP entry area is shown.
     */
    private void getOtpforthenumber() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessid", mPref.getString("message"));
            json.put("contact", mobile_number_edit_Text.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,
                Urls.get_otp_for_number, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        pd.dismiss();
                        String status = response.optString("Status");
                        String message = response.optString("Message");
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                        // Status "0" hides the OTP entry and resend button and brings back send;
                        // any other status opens the OTP field and resend button and hides send.
                        if (status.equals("0")) {
                            mOtpFeildLayout.setVisibility(View.GONE);
                            mResendOtp.setVisibility(View.GONE);
                            mSendOtp.setVisibility(View.VISIBLE);

                        } else {
                            mOtpFeildLayout.setVisibility(View.VISIBLE);
                            mResendOtp.setVisibility(View.VISIBLE);
                            mSendOtp.setVisibility(View.GONE);

                        }

                    }


                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });
        // A 30-second timeout and zero retries, so each tap posts the OTP request only once.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 0.0F));
        mRequest = jsonRequest;
        MyApplication.getInstance().addToRequestQueue(jsonRequest, "get_number_property");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_details:
                updateUserDetails();
                pd.setMessage("Loading");
                pd.show();
                pd.setCancelable(false);
                break;
            case R.id.resendotp:
                getOtpforthenumber();
                pd.setMessage("Loading");
                pd.show();
                pd.setCancelable(false);
                // The SMS listener is bound so an incoming OTP text fills the verify field through
                // smsListener.
                SmsReceiver.bindListener(smsListener);

                break;

            case R.id.verify_otp_button:

                verifyOtpServer();
                pd.setMessage("Loading");
                pd.show();
                pd.setCancelable(false);
                break;

            case R.id.sendOtp:

                // Only a number that differs from the stored UserNumber after trimming gets an
                // OTP; for example, stored "9876543210" and typed "9876543210 " match after trim,
                // so only the toast appears and no request is sent.
                if (!mPref.getNumberString("UserNumber").equals(mobile_number_edit_Text.getText().toString().trim())) {
                    getOtpforthenumber();
                    pd.setMessage("Loading");
                    pd.show();
                    pd.setCancelable(false);
                    SmsReceiver.bindListener(smsListener);
                } else {
                    Toast.makeText(getActivity(), "registered number", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.change_password:
                Intent i = new Intent(getActivity(), ChangePasswordActivity.class);
                startActivity(i);
                break;

        }
    }


    /**
     * Posts the trimmed contact and OTP with sessid to verify_otp_number; no retry policy is set
     * here, so Volley's default applies.
     */
    private void verifyOtpServer() {
        JSONObject jsonotp = new JSONObject();
        try {
            jsonotp.put("contact", mobile_number_edit_Text.getText().toString().trim());
            jsonotp.put("otp", verify_otp_edit_text.getText().toString().trim());
            jsonotp.put("sessid", mPref.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequestotp = new JsonObjectRequest(Request.Method.POST, Urls.verify_otp_number,
                jsonotp, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                pd.dismiss();

                Log.e("response", response.toString());
                String status = response.optString("Status");
                String message = response.optString("Message");
                // Status "1" hides the OTP area with INVISIBLE, which keeps its space unlike GONE,
                // and copies the new number into ProfileFragment's static phone view, which must
                // be non-null at that point.
                if (status.equals("1")) {
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                    mOtpFeildLayout.setVisibility(View.INVISIBLE);
                    mSendOtp.setVisibility(View.VISIBLE);
                    mResendOtp.setVisibility(View.GONE);
                    ProfileFragment.user_profile_phone_number.setText("" + mobile_number_edit_Text.getText().toString().trim());



                } else {
                    // Any other status keeps the OTP field and resend button open so the user can
                    // try again.
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                    mOtpFeildLayout.setVisibility(View.VISIBLE);
                    mSendOtp.setVisibility(View.GONE);
                    mResendOtp.setVisibility(View.VISIBLE);


                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });

        mRequest = jsonObjectRequestotp;
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequestotp, "get_number_property");

    }

    /**
     * Posts sessid with the name and email as typed; the mobile number is not part of this update.
     */
    private void updateUserDetails() {
        JSONObject jsonUpdate = new JSONObject();

        try {

            jsonUpdate.put("sessid", mPref.getString("message"));
            jsonUpdate.put("name", name_editText.getText().toString());
            jsonUpdate.put("email", email_edit_text.getText().toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, Urls.update_user_details, jsonUpdate,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.dismiss();
                        Log.e("data", response.toString());
                        String status = response.optString("Status");
                        String message = response.optString("Message");

                        // Only status "1" stores the trimmed name and email and shows them in
                        // ProfileFragment; other statuses leave preferences unchanged and show no
                        // toast.
                        if (status.equals("1")) {
                            Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();

                            mPref.setNameString("UserName", name_editText.getText().toString().trim());
                            mPref.setEmailString("UserEmail", email_edit_text.getText().toString().trim());

                            ProfileFragment.user_name.setText("" + name_editText.getText().toString().trim());


                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        });
        mRequest = jsonRequest;
        MyApplication.getInstance().addToRequestQueue(jsonRequest, "get_number_property");
    }

    private SmsListener smsListener = new SmsListener() {
        @Override
        public void messageReceived(String messageText) {
            Log.d("Text", messageText);
            // find() takes the first substring matching OTP_PATTERN anywhere in the SMS text; with
            // no match the field is left untouched.
            Matcher matcher = Constants.OTP_PATTERN.matcher(messageText);
            if (matcher.find()) {
                verify_otp_edit_text.setText(matcher.group());
                // Moves the cursor to the end of the filled OTP.
                verify_otp_edit_text.setSelection(matcher.group().length());
            }
        }
    };


    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            // Equal hash codes of the field's current text and s mark the change as coming from
            // the mobile field, so only its edits are handled here.
            if (mobile_number_edit_Text.getText().hashCode() == s.hashCode()) {

                // The condition reduces to a length under 10; the first time that holds the
                // watcher removes itself, so later edits no longer reach it. For example, a stored
                // 8-character number removes it during the prefill, while a 10-character one keeps
                // it.
                if (s.length() != 10 && s.length() < 10) {
                    mobile_number_edit_Text.removeTextChangedListener(mTextWatcher);
                }

                // Clears any error on the phone layout each time this runs, including the run that
                // removes the watcher.
                resetError(mMobileEditTextLayout);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        private void resetError(TextInputLayout editTxtInputLayout) {
            editTxtInputLayout.setError(null);
            editTxtInputLayout.setErrorEnabled(false);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Sets the shared static HomeFragment.onHomePage to 9 every time this fragment resumes.
        HomeFragment.onHomePage=9;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply after the view is gone would find no activity, so the pending request is
        // cancelled with it.
        if (mRequest != null) {
            mRequest.cancel();
        }
        // pd was created in onCreateView, so it is non-null here; dismissing it keeps the dialog
        // from outliving the view.
        pd.dismiss();
    }
}
