/*
 * Lists DTH plans in a RecyclerView for PlanDthActivity and returns the chosen plan's amount to
 * whoever started that activity. Each row shows the amount twice, once plain and once as a
 * highlight, along with validity and details. Tapping the amount area sets RESULT_OK with an
 * "amount" extra and finishes the activity.
 */
package com.fensalin.Batwa.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensalin.Batwa.Model.PlanDthModel;
import com.fensalin.Batwa.PlanDthActivity;
import com.fensalin.Batwa.R;

import java.util.ArrayList;

public class DthPlanAdatpter extends RecyclerView.Adapter<DthPlanAdatpter.ViewHolder> {
    private Context context;
    private PlanDthModel planDthModel;
    /**
     * Replaced by the constructor's list, which is stored as given and read directly.
     */
    private ArrayList<PlanDthModel> planDthList = new ArrayList<>();


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount, validity, amountHighlight;
        TextView detail;
        RelativeLayout relativeLayout;


        public ViewHolder(View itemView) {
            super(itemView);

            amount = (TextView) itemView.findViewById(R.id.amount_id);
            detail = (TextView) itemView.findViewById(R.id.details_id);
            // Validity text goes into the view with id talktime_id.
            validity = (TextView) itemView.findViewById(R.id.talktime_id);
            amountHighlight = (TextView)itemView.findViewById(R.id.amount_highlight);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.amount_layout);

        }
    }

    /**
     * The context must be an Activity, because the click handler casts it to set the result and
     * finish.
     */
    public DthPlanAdatpter(PlanDthActivity planDthActivity, ArrayList<PlanDthModel> planModelList) {
        this.context = planDthActivity;
        this.planDthList = planModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_plans_recycle, parent, false);
        DthPlanAdatpter.ViewHolder viewHolder = new DthPlanAdatpter.ViewHolder(v);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.amount.setText(planDthList.get(position).getAmount());
        holder.validity.setText(planDthList.get(position).getValidity());
        holder.detail.setText(planDthList.get(position).getDetails());
        holder.amountHighlight.setText(planDthList.get(position).getAmount());


        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The amount is read at click time using the position captured at bind time, then
                // passed back as a string extra.
                String acc = planDthList.get(position).getAmount();
                ((Activity) context).setResult(Activity.RESULT_OK, new Intent().putExtra("amount", acc));
                ((Activity) context).finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return planDthList.size();
    }
}
