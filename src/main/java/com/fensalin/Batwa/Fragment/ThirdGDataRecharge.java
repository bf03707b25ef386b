/*
 * Fetches the prepaid plans in the 3G category for one operator and circle and shows them as a
 * vertical list. onCreateView reads the two codes from the arguments, opens a progress dialog,
 * empties planListArray and queues a POST through the application's Volley queue. When the reply
 * comes, the listener either fills the list and sets a new PlansRecycleApadpter on the
 * RecyclerView or puts the server's message in a text view. The request and the dialog are kept in
 * fields so that onDestroyView can cancel the one and close the other.
 */
package com.fensalin.Batwa.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Adapter.PlansRecycleApadpter;
import com.fensalin.Batwa.Model.PlanDetailModel;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdGDataRecharge extends Fragment {
    private RecyclerView threeGDtaRecyleList;
    private ArrayList<PlanDetailModel> planListArray = new ArrayList<PlanDetailModel>();
    private PlanDetailModel planDetailModel;
    private PlansRecycleApadpter plansRecycleApadpter;
    private LinearLayoutManager linearLayoutManager;
    private int operator;
    private int circle;
    private ProgressDialog pd;
    private JsonObjectRequest jsonObjectRequest;
    private TextView text_top_up_three_g;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_third_recharge, container, false);
        Bundle b =getArguments();
        // getArguments must return the Bundle set by whoever creates this fragment. getInt gives 0
        // for an absent key, so a missing operator or circle is sent as code 0.
        operator = b.getInt("operator");
        circle = b.getInt("circle");
        pd=new ProgressDialog(getContext());
        pd.setMessage("Loading");
        pd.show();
        planListArray.clear();
        // The request is queued before the views are looked up below. This works because Volley
        // delivers the reply on the main thread only after this method returns, and by then both
        // view fields are set.
        getTopUpPlans();

        text_top_up_three_g = (TextView)v.findViewById(R.id.text_top_up_three_g);
        threeGDtaRecyleList = (RecyclerView)v.findViewById(R.id.threedata_rechrage);
        linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        threeGDtaRecyleList.setLayoutManager(linearLayoutManager);
        threeGDtaRecyleList.hasFixedSize();
        return v;
    }

    private void getTopUpPlans() {
        JSONObject json=new JSONObject();
        try {
            json.put("operator_code",operator);
            json.put("circle_code",circle);
            // The category code is what sets this screen apart: the top-up and 2G fragments send
            // TUP and 2G to the same URL.
            json.put("category_code","3G");
            json.put("min_amount","0");
            json.put("maxammount","0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("ab pala",json.toString());
        jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Urls.plan_for_prepaid, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("responsedata",response.toString());
                Log.e("responsedata",Urls.plan_for_prepaid);
                // optString gives an empty string when a key is missing. A reply without Status
                // therefore matches neither branch: the dialog closes and nothing else on screen
                // changes.
                String status =response.optString("Status");
                String message =response.optString("Message");
                if(status.equals("1"))
                {
                    try {
                        // getJSONArray throws if data is missing or is not an array. The catch
                        // then only logs, so the list stays empty and no message is shown.
                        JSONArray jsonArray =response.getJSONArray("data");
                        for(int i=0;i<jsonArray.length();i++)
                        {
                            JSONObject jsonObject =jsonArray.optJSONObject(i);
                            String details = jsonObject.optString("Detail");
                            String amount = jsonObject.optString("Amount");
                            String validity = jsonObject.optString("Validity");

                            planDetailModel = new PlanDetailModel();
                            planDetailModel.setAmount(amount);
                            planDetailModel.setDetails(details);
                            planDetailModel.setValidity(validity);
                            // Rows append to the field list, which onCreateView clears before each load.
                            planListArray.add(planDetailModel);
                        }
                        plansRecycleApadpter = new PlansRecycleApadpter(getActivity(),planListArray);
                        threeGDtaRecyleList.setAdapter(plansRecycleApadpter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (status.equals("0"))
                {
                    // Only status 0 reveals the message text. Any status other than 1 or 0 changes
                    // nothing beyond closing the dialog.
                    Log.e("abcc","j"+status+message);

                    text_top_up_three_g.setText(message);
                    text_top_up_three_g.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley sends network failures and unparseable replies here. The dialog closes
                // and a generic toast is shown in place of any detail from the error.
                pd.dismiss();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // All three plan fragments queue their requests under the same tag, get_property.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get_property");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply for a view that is gone is dropped; onCreateView asks again for the next view.
        jsonObjectRequest.cancel();
        pd.dismiss();
    }
}
