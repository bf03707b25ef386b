package com.fensalin.Batwa.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile header of the home screen: the user's name, number and balance, loaded from
 * profile/getdetails each time it resumes and kept in the prefs that the other screens read.
 */
public class ProfileFragment extends Fragment {

    static TextView user_name;
    static TextView user_profile_phone_number;
    public static TextView user_profile_walet_balance_text;
    private SharedPrefSave mPrefSave;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        user_name = v.findViewById(R.id.user_name);
        user_profile_phone_number = v.findViewById(R.id.user_profile_phone_number);
        user_profile_walet_balance_text = v.findViewById(R.id.user_profile_walet_balance_text);
        mPrefSave = SharedPrefSave.getInstance(getActivity());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getDetailsApiCall();
    }

    private void getDetailsApiCall() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("sessid", mPrefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.get_profile_details, obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray mArray = response.getJSONArray("data");
                    for (int i = 0; i < mArray.length(); i++) {
                        JSONObject data_obj = mArray.getJSONObject(i);
                        mPrefSave.setString("UserName", data_obj.getString("name"));
                        mPrefSave.setString("UserNumber", data_obj.getString("contact"));
                        mPrefSave.setString("UserEmail", data_obj.getString("email"));
                        mPrefSave.setString("wallet_Balance", data_obj.getString("walletamount"));
                        user_name.setText(data_obj.getString("name"));
                        user_profile_phone_number.setText(data_obj.getString("contact"));
                        user_profile_walet_balance_text.setText("₹" + data_obj.getString("walletamount"));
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_profile_details");
    }
}
