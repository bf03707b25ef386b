/*
 * Binds PlanDetailModel entries into adapter_plans_recycle rows that show validity, details and
 * the amount, with the amount shown in two views. The constructor keeps the FragmentActivity as
 * the Context, and the click handler later casts it back to Activity to close it.
 */
package com.fensalin.Batwa.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensalin.Batwa.Model.PlanDetailModel;
import com.fensalin.Batwa.PrepaidRechargeActivity;
import com.fensalin.Batwa.R;

import java.util.ArrayList;

/**
 * Shows recharge plans. Tapping a plan writes its amount into PrepaidRechargeActivity and ends
 * the current activity, returning to that screen.
 */
public class PlansRecycleApadpter extends RecyclerView.Adapter<PlansRecycleApadpter.ViewHolder> {
    private ArrayList<PlanDetailModel> planDetails = new ArrayList<>();
    private Context context;

    /**
     * The activity is stored as a plain Context. The FragmentActivity parameter type ensures that
     * the click handler's cast to Activity succeeds.
     */
    public PlansRecycleApadpter(FragmentActivity activity, ArrayList<PlanDetailModel> planListArray) {
        this.context = activity;
        this.planDetails = planListArray;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context on each call rather than being stored in a
        // field.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_plans_recycle, parent, false);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.amount.setText(planDetails.get(position).getAmount());
        // Validity is written into the view found by talktime_id.
        holder.validity.setText(planDetails.get(position).getValidity());
        holder.details.setText(planDetails.get(position).getDetails());
        holder.amounthighlight.setText(planDetails.get(position).getAmount());

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only asks for the activity to close, so the static mEnterAmount of
                // PrepaidRechargeActivity is still set within this same click. That field must
                // already hold a view for the amount to be written.
                String acc = planDetails.get(position).getAmount();
                ((Activity) context).finish();
                PrepaidRechargeActivity.mEnterAmount.setText(acc);
            }
        });
    }


    @Override
    public int getItemCount() {
        return planDetails.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount, details, validity, amounthighlight;
        RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            amount = (TextView) itemView.findViewById(R.id.amount_id);
            details = (TextView) itemView.findViewById(R.id.details_id);
            validity = (TextView) itemView.findViewById(R.id.talktime_id);
            amounthighlight = (TextView) itemView.findViewById(R.id.amount_highlight);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.amount_layout);
        }
    }

}
