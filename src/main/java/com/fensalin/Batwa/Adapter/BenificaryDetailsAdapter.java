/*
 * Shows saved beneficiaries as one card each, with account name, number, IFSC and bank name, from
 * a list the caller passes in. Tapping the card opens BenificaryAccountPayment with the row's
 * account details as extras. Tapping delete sends a Volley POST with the session id from shared
 * preferences and the recipient id. The entry is removed from the list and the view refreshed only
 * when the reply has Status "1". A failed request gets no response from the UI.
 */
package com.fensalin.Batwa.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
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
import com.fensalin.Batwa.BenificaryAccountPayment;
import com.fensalin.Batwa.Model.BenificeryModel;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BenificaryDetailsAdapter extends RecyclerView.Adapter<BenificaryDetailsAdapter.ViewHolder> {
    View mView;
    Context mContext;
    private int mSelectedItem = -1;
    private ArrayList<BenificeryModel> mBenificeryArrayList;
    /**
     * Assigned in onCreateViewHolder. Delete taps can only come from a created holder, so it is
     * set before deleteBenificeryFromList uses it.
     */
    private SharedPrefSave mPrefSave;

    public BenificaryDetailsAdapter(ArrayList<BenificeryModel> mBenificeryArrayList, Context mContext) {
        this.mBenificeryArrayList = mBenificeryArrayList;
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mView = LayoutInflater.from(mContext).inflate(R.layout.benificery_details_adapter, null);
        ViewHolder mViewHolder = new ViewHolder(mView);
        mPrefSave = SharedPrefSave.getInstance(mContext);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The account number text comes from getAccountHolder, the same value the payment intent
        // below sends as "accountnumber".
        holder.bName_text.setText(mBenificeryArrayList.get(position).getAccountName());
        holder.bAccount_number_text.setText(mBenificeryArrayList.get(position).getAccountHolder());
        holder.bIfsc_text.setText(mBenificeryArrayList.get(position).getAccountIfsc());
        holder.bank_name.setText(mBenificeryArrayList.get(position).getBankname());
        holder.delete_benificery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured when the row is bound. After a removal,
                // notifyDataSetChanged rebinds every row, so later rows capture their new
                // positions.
                deleteBenificeryFromList(position);
            }
        });
        holder.mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(mContext,BenificaryAccountPayment.class);
                i.putExtra("accountnumber",mBenificeryArrayList.get(position).getAccountHolder());
                i.putExtra("accountname",mBenificeryArrayList.get(position).getAccountName());
                i.putExtra("ifsccode",mBenificeryArrayList.get(position).getAccountIfsc());
                // The recipient id comes from getBenificeryDetials, the same value sent as
                // recipientid when deleting.
                i.putExtra("benificeryId",mBenificeryArrayList.get(position).getBenificeryDetials());
                mContext.startActivity(i);
            }
        });
    }

    private void deleteBenificeryFromList(final int positionDelete) {
        Log.e("vhb",mBenificeryArrayList.get(positionDelete).getBenificeryDetials());
        JSONObject json = new JSONObject();
        try {
            // The session token is read from the "message" preference key. A JSONException is only
            // printed, and the request is still sent with whatever fields were added.
            json.put("sessid", mPrefSave.getString("message"));
            json.put("recipientid", mBenificeryArrayList.get(positionDelete).getBenificeryDetials());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.delete_recipient, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // optString returns an empty string for a missing key. A reply without Status
                // therefore takes the else branch and shows Message, which may itself be empty.
                String status = response.optString("Status");
                String message = response.optString("Message");
                if (status.equals("1")) {
                    Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
                    // Removes by the index captured at bind time, from the same list object the
                    // constructor received, so the caller's list changes too.
                    mBenificeryArrayList.remove(positionDelete);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Queued on the application-wide queue; Volley delivers the listener callbacks on the main
        // thread.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public int getItemCount() {
        return mBenificeryArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView bName_text, bAccount_number_text, bIfsc_text, bank_name,delete_benificery;
        CardView mLinearLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            bName_text = (TextView) itemView.findViewById(R.id.beni_acc_name);
            bAccount_number_text = (TextView) itemView.findViewById(R.id.beni_acc_number);
            bIfsc_text = (TextView) itemView.findViewById(R.id.beni_acc_ifsc_code);
            mLinearLayout = (CardView) itemView.findViewById(R.id.card_layout);
            bank_name = (TextView) itemView.findViewById(R.id.beni_bank_name);
            delete_benificery = (TextView) itemView.findViewById(R.id.delete_benificery);
        }
    }
}
