package com.fensalin.Batwa.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

/**
 * Lists the plans of one category (full talktime, "FTT", here) for the operator and circle passed
 * in the fragment arguments, or shows the server's message when there are none.
 */
public class FullTalkTimeFragment extends Fragment {
    private RecyclerView fullTalktimeListRecycle;
    private ArrayList<PlanDetailModel> planListArray = new ArrayList<PlanDetailModel>();
    private PlanDetailModel planDetailModel;
    private PlansRecycleApadpter plansRecycleApadpter;
    private LinearLayoutManager linearLayoutManager;
    private int operator;
    private int circle;
    private ProgressDialog pd;
    private JsonObjectRequest jsonObjectRequest;
    private TextView text_top_up_full_talktime;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_full_talktime, container, false);
        Bundle b =getArguments();
        operator = b.getInt("operator");
        circle = b.getInt("circle");
        fullTalktimeListRecycle = (RecyclerView)v.findViewById(R.id.full_talktime_list);
        text_top_up_full_talktime = (TextView)v.findViewById(R.id.text_top_up_full_talktime);
        pd=new ProgressDialog(getContext());
        pd.setMessage("Loading");
        pd.show();
        planListArray.clear();
        getPlans();
        linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        fullTalktimeListRecycle.setLayoutManager(linearLayoutManager);
        fullTalktimeListRecycle.hasFixedSize();
        return v;
    }

    private void getPlans() {
        JSONObject json=new JSONObject();
        try {
            json.put("operator_code",operator);
            json.put("circle_code",circle);
            json.put("category_code",category());
            json.put("min_amount","0");
            json.put("maxammount","0");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Urls.plan_for_prepaid, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                pd.dismiss();
                String status =response.optString("Status");
                String message =response.optString("Message");
                if(status.equals("1"))
                {
                    try {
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
                            planListArray.add(planDetailModel);
                        }
                        plansRecycleApadpter = new PlansRecycleApadpter(getActivity(),planListArray);
                        fullTalktimeListRecycle.setAdapter(plansRecycleApadpter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else if (status.equals("0"))
                {
                    text_top_up_full_talktime.setText(message);
                    text_top_up_full_talktime.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get_property");
    }

    /** The plan category this tab lists. */
    protected String category() {
        return "FTT";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A reply for a view that is gone is dropped; onCreateView asks again for the next view.
        jsonObjectRequest.cancel();
        pd.dismiss();
    }
}
