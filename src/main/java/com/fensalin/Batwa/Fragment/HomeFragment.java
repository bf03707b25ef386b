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
 * The home page: the wallet balance. Other screens refresh the balance through
 * walletBalanceTextView; onHomePage is 0 while this page shows, and the page number of the
 * screen that replaced it otherwise.
 */
public class HomeFragment extends Fragment {

    public static TextView walletBalanceTextView;
    public static int onHomePage;
    private SharedPrefSave mPrefSave;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        walletBalanceTextView = v.findViewById(R.id.wallet_balance_text_view);
        mPrefSave = SharedPrefSave.getInstance(getActivity());
        UpadteWalletBalance();
        return v;
    }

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
                        String walletBalance = jsonArray.optJSONObject(i).optString("walletamount");
                        mPrefSave.setString("wallet_Balance", walletBalance);
                        walletBalanceTextView.setText("Wallet Balance: ₹" + walletBalance);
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
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_wallet_balance");
    }

    @Override
    public void onResume() {
        super.onResume();
        onHomePage = 0;
    }
}
