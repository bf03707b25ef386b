package com.fensalin.Batwa.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Adapter.Adapter_all_view;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home page: the wallet balance, reloaded each time the page resumes, and the service tiles.
 * Other screens refresh the balance through walletBalanceTextView; onHomePage is 0 while this page
 * shows, and the page number of the screen that replaced it otherwise.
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
        RecyclerView paymentList = v.findViewById(R.id.payment_list);
        paymentList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        paymentList.setAdapter(new Adapter_all_view(getActivity(), serviceTiles(), R.layout.payment_list_row, getString(R.string.type_payment)));
        return v;
    }

    /** The tiles in the order Adapter_all_view opens screens by position: 0-5 open screens, 6-9 are coming soon. */
    private ArrayList<HashMap<String, Object>> serviceTiles() {
        ArrayList<HashMap<String, Object>> tiles = new ArrayList<>();
        tiles.add(tile(R.drawable.fees_recharge, "Fees"));
        tiles.add(tile(R.drawable.prepaid_recharge, "Prepaid"));
        tiles.add(tile(R.drawable.postpaid_recharge, "Postpaid"));
        tiles.add(tile(R.drawable.dth_recharge, "DTH"));
        tiles.add(tile(R.drawable.broadband, "Broadband"));
        tiles.add(tile(R.drawable.ic_contacts, "Landline"));
        tiles.add(tile(R.drawable.electricty_recharge, "Electricity"));
        tiles.add(tile(R.drawable.gas, "Gas"));
        tiles.add(tile(R.drawable.datacard_recharge, "Data Card"));
        tiles.add(tile(R.drawable.logo_bg, "Water"));
        return tiles;
    }

    private static HashMap<String, Object> tile(int logo, String name) {
        HashMap<String, Object> tile = new HashMap<>();
        tile.put("logo", logo);
        tile.put("name", name);
        return tile;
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
        UpadteWalletBalance();
    }
}
