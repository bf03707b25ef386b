/*
 * Shows the LSC-category recharge plans for one operator and circle, following the same flow as
 * SmsRecharge with its own layout and view ids. onCreateView reads the codes from the arguments,
 * shows a progress dialog, clears the plan list and queues the request through getTopUpPlans. The
 * reply either lists the plans in the RecyclerView or shows the server's message, and both
 * callbacks close the dialog. onDestroyView cancels the stored request and closes the dialog, so
 * it needs onCreateView to have created both.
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

public class StdAndLocalReacharge extends Fragment {

    private PlanDetailModel planDetailModel;
    private PlansRecycleApadpter plansRecycleApadpter;
    private RecyclerView topUpListRecycle;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Handed to the adapter by reference and cleared in onCreateView before each new request.
     */
    private ArrayList<PlanDetailModel> planListArray = new ArrayList<>();
    /**
     * Read from the arguments in onCreateView and sent as numbers in the plan query.
     */
    private int operator, circle;
    private TextView text_top_up_std_local;
    private ProgressDialog pd;
    /**
     * Kept so onDestroyView can cancel the request if no reply has come yet.
     */
    private JsonObjectRequest jsonObjectRequest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_std_recharge, container, false);
        // The arguments bundle must be present, since it is used without a check. getInt gives 0
        // for a key that was never put.
        Bundle b = getArguments();
        operator = b.getInt("operator");
        circle = b.getInt("circle");

        topUpListRecycle = (RecyclerView)v.findViewById(R.id.std_local_recharge_list);
// Shown before the request goes out. The response listener, the error listener or onDestroyView
// closes it.
pd=new ProgressDialog(getContext());
        pd.setMessage("Loading");
        pd.show();
        planListArray.clear();
        getTopUpPlans();
        // Looking this view up after the request is queued still works, because the reply runs on
        // the main thread only after onCreateView has returned.
        text_top_up_std_local=(TextView)v.findViewById(R.id.text_top_up_std_local);

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        topUpListRecycle.setLayoutManager(linearLayoutManager);
        topUpListRecycle.hasFixedSize();

        return v;
    }





    /**
     * Builds the query from operator, circle, category LSC and zero amount bounds. It then posts
     * the query to the same plan endpoint that SmsRecharge uses.
     */
    private void getTopUpPlans() {
        JSONObject json=new JSONObject();
        try {
            json.put("operator_code",operator);
            json.put("circle_code",circle);
            json.put("category_code","LSC");
            json.put("min_amount","0");
            json.put("maxammount","0");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        android.util.Log.e("ab pala",json.toString());
        // Queued through the application's request queue under the tag get_property.
        jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Urls.plan_for_prepaid, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                Log.e("responsedata", response.toString());
                Log.e("responsedata", Urls.plan_for_prepaid);
                // optString gives an empty string for a missing key, so a reply without Status
                // reaches neither branch and only the dialog is closed.
                String status = response.optString("Status");
                String message = response.optString("Message");
                if (status.equals("1")) {
                    try {

                        // Throws when data is missing or is not an array. The catch then leaves no
                        // adapter set and the list empty.
                        JSONArray jsonArray = response.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);

                            String details = jsonObject.optString("Detail");
                            String amount = jsonObject.optString("Amount");
                            String validity = jsonObject.optString("Validity");

                            planDetailModel = new PlanDetailModel();
                            planDetailModel.setAmount(amount);
                            planDetailModel.setDetails(details);
                            planDetailModel.setValidity(validity);
                            // Plans are appended to the field, which onCreateView clears before each load.
                            planListArray.add(planDetailModel);

                        }
                        // A single adapter over the full list is attached after the loop, so every
                        // parsed plan appears at once.
                        plansRecycleApadpter = new PlansRecycleApadpter(getActivity(), planListArray);
                        topUpListRecycle.setAdapter(plansRecycleApadpter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (status.equals("0")) {

                    // Status 0 puts the server Message in the text view and makes it visible.
                    text_top_up_std_local.setText(message);
                    text_top_up_std_local.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Any request failure only shows a toast, and no plans are listed.
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });

        // Access the RequestQueue through your singleton class.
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
