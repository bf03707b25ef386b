/*
 * Lists the session's saved bank recipients in a vertical list, and its add button opens
 * BankTransferActivity. On every resume, including the return from that add screen, the list is
 * cleared and refetched by posting the cached session id. The reply's data array becomes
 * BenificeryModel rows handed to a new BenificaryDetailsAdapter, and a Status of 0 shows the
 * no-record text.
 */
package com.fensalin.Batwa;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Adapter.BenificaryDetailsAdapter;
import com.fensalin.Batwa.Model.BenificeryModel;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BenificaryDetails extends AppCompatActivity {
    private RecyclerView mBenificeryList;
    private Button mAddBenificery;
    private TextView NoRecordFound;
    /**
     * Backing list for the adapter; it is cleared in onCreate and onResume and filled only in the
     * fetch reply.
     */
    private ArrayList<BenificeryModel> mBenificeryArrayList = new ArrayList<>();
    private SharedPrefSave mPrefSave;
    /**
     * Reused as a scratch holder for the row being built in the reply loop.
     */
    private BenificeryModel benificeryModel;
    private BenificaryDetailsAdapter benificaryDetailsAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benificery_details);

        //////////// Add Toolbar///////////
        Toolbar toolbar = findViewById(R.id.toolbar_beni_detail);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Recipient Details");
        ////////////////////////////////////
        mBenificeryList = findViewById(R.id.benificery_list);
        mAddBenificery = findViewById(R.id.add_benificery_details);
        NoRecordFound = findViewById(R.id.norecord);
        mBenificeryArrayList.clear();

        mPrefSave = SharedPrefSave.getInstance(this);

        // The add screen starts without finishing this one, so coming back runs onResume and a
        // fresh fetch.
        mAddBenificery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(BenificaryDetails.this, BankTransferActivity.class);
                startActivity(i);
            }
        });

    }

    @Override
    protected void onResume(){
        super.onResume();
        // Clearing first stops rows from the previous fetch from appearing twice once the new
        // reply is appended.
        mBenificeryArrayList.clear();
        addBenificeryDetails();
    }

    /**
     * Posts the session id to the beneficiary endpoint and rebuilds the list from the reply.
     */
    private void addBenificeryDetails() {

        JSONObject json = new JSONObject();
        try {
            json.put("sessid", mPrefSave.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.viewbeneficiary_details, json,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String status = response.optString("Status");

                        // A Status of 0 reveals the no-record text and nothing here hides it
                        // again. The data array is parsed whatever the status.
                        if (status.equals("0")){
                            NoRecordFound.setVisibility(View.VISIBLE);
                        }
                        try {
                            JSONArray mJsonArray = response.getJSONArray("data");
                            // getString throws on a missing key; that ends the loop, skips the
                            // adapter setup below and is only printed.
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                JSONObject obj = mJsonArray.getJSONObject(i);
                                String bankname = obj.getString("bankname");
                                String acholdername = obj.getString("recipientname");
                                String acountifsc = obj.getString("acountifsc");
                                String acount_number = obj.getString("acount_number");
                                String benificeny_id = obj.getString("recipientid");

                                benificeryModel = new BenificeryModel();
                                // The account number is stored through setAccountHolder and the
                                // recipient name through setAccountName.
                                benificeryModel.setAccountHolder(acount_number);
                                benificeryModel.setAccountName(acholdername);
                                benificeryModel.setAccountIfsc(acountifsc);
                                benificeryModel.setBenificeryDetials(benificeny_id);
                                benificeryModel.setBankname(bankname);

                                mBenificeryArrayList.add(benificeryModel);

                            }
                            // A new layout manager and adapter are set on every reply, so the list
                            // shows the current contents of mBenificeryArrayList.
                            mLayoutManager = new LinearLayoutManager(BenificaryDetails.this, LinearLayoutManager.VERTICAL, false);
                            mBenificeryList.setLayoutManager(mLayoutManager);
                            BenificaryDetailsAdapter mBenificaryDetailsAdapter = new BenificaryDetailsAdapter(mBenificeryArrayList, BenificaryDetails.this);
                            mBenificeryList.setAdapter(mBenificaryDetailsAdapter);
                            mBenificaryDetailsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // onResume already cleared the list, so the rows shown must follow it.
                if (mBenificeryList.getAdapter() != null) {
                    mBenificeryList.getAdapter().notifyDataSetChanged();
                }
                Toast.makeText(BenificaryDetails.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        // Queued under the same tag the payment screen uses for its requests.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }
}
