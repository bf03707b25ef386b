/*
 * Lists plans for one DTH operator in a vertical list. onCreate reads the operator from the
 * "operatorNumber" extra, shows a loading dialog and calls getPlanForDth, which posts the operator
 * with fixed zero amount bounds to Urls.plan_for_dth. A Status "0" reply puts the server message
 * in the no-data text view; a Status "1" reply turns each item of the "data" array into a
 * PlanDthModel and hands the list to a new DthPlanAdatpter. onDestroy cancels the stored request
 * and dismisses the dialog.
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Adapter.DthPlanAdatpter;
import com.fensalin.Batwa.Model.PlanDthModel;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanDthActivity extends AppCompatActivity {
    private PlanDthModel planDthModel;
    /**
     * Filled only by the success handler; the activity issues a single request, so the list starts
     * empty for it.
     */
    private ArrayList<PlanDthModel>planModelList=new ArrayList<>();
    private RecyclerView dthPlanlist;
    private TextView planDthText;
    private LinearLayoutManager linearLayoutManager;
    private DthPlanAdatpter recyclerViewAdapter;
    private int operator;
    private ProgressDialog pd;
    /**
     * Kept as a field so onDestroy can cancel it; getPlanForDth assigns it from onCreate, before
     * onDestroy can run.
     */
    private JsonObjectRequest jsonObjectRequest;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_dth);
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar_plan_dth);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Plans for Dth");
        Intent i =getIntent();
        // Falls back to 91 when the extra is missing; the value is also shown in a toast just
        // below.
        operator = i.getIntExtra("operatorNumber",91);
        Toast.makeText(this, ""+operator, Toast.LENGTH_SHORT).show();

        dthPlanlist = (RecyclerView) findViewById(R.id.plan_dh_list);
        planDthText = (TextView) findViewById(R.id.no_data_text);
        pd=new ProgressDialog(this);
        pd.setMessage("Loading");
        // The dialog is shown before the request is queued; its reply or error dismisses it.
        pd.show();

        getPlanForDth();
        // Setting the layout manager after queuing the request still works: the reply is delivered
        // on the main thread only after onCreate returns, and the adapter is attached there.
        linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        dthPlanlist.setLayoutManager(linearLayoutManager);
        dthPlanlist.hasFixedSize();
    }
    private void getPlanForDth(){
        JSONObject json=new JSONObject();
        try {
            json.put("operator_code",operator);
            // Both bounds are sent as the string "0", while operator_code goes as a number.
            json.put("min_amount","0");
            json.put("maxammount","0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("abc",json.toString());
        jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, Urls.plan_for_dth, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("abccc",response.toString());
                Log.e("sgbjb",Urls.plan_for_dth);

                pd.dismiss();
                String status= response.optString("Status");
                String message=response.optString("Message");
                // Any Status other than "0" or "1", including a missing one, leaves the screen
                // empty with only the dialog dismissed.
                if (status.equals("0")){
                    planDthText.setText(message);
                    planDthText.setVisibility(View.VISIBLE);
                }
                else if (status.equals("1")){
                    try {
                        // getJSONArray throws if "data" is absent or not an array; the catch below
                        // then only logs, and no adapter is set.
                        JSONArray jsonArray=response.getJSONArray("data");
                        for (int i=0;i<jsonArray.length();i++){
                            Log.e("abc",""+jsonArray.length());
                            JSONObject jsonObject=jsonArray.optJSONObject(i);
                            String details=jsonObject.optString("Detail");
                            String amount=jsonObject.optString("Amount");
                            String validity=jsonObject.optString("Validity");

                            planDthModel=new PlanDthModel();
                            planDthModel.setAmount(amount);
                            planDthModel.setDetails(details);
                            planDthModel.setValidity(validity);
                            planModelList.add(planDthModel);

                        }

                        // The adapter is built once, after the loop, over the whole list; with an
                        // empty array it gets zero rows and the no-data text stays hidden.
                        recyclerViewAdapter = new DthPlanAdatpter(PlanDthActivity.this,planModelList);
                        dthPlanlist.setAdapter(recyclerViewAdapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("DFBH",error.toString());
                pd.dismiss();
                Toast.makeText(PlanDthActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get_operator");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops Volley from calling either listener after the activity is gone;
        // dismissing keeps the dialog from staying attached to a destroyed window.
        jsonObjectRequest.cancel();
        pd.dismiss();
    }
}
