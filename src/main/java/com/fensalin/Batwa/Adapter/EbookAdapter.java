/*
 * Binds a list of EbookModel entries into rows of the e_book_adapter layout for a RecyclerView.
 * Each row shows the amount, date, status, reference text, category and withdraw status, with an
 * icon picked from the entry's image key. The caller's list and a Context are kept from
 * construction, and the Context supplies the inflater and starts the screens opened from a row.
 * Tapping "need help" opens NeedHelpActivity, and tapping the row card opens OrderHistory with the
 * entry's category and transaction id as extras.
 */
package com.fensalin.Batwa.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalin.Batwa.Model.EbookModel;
import com.fensalin.Batwa.NeedHelpActivity;
import com.fensalin.Batwa.OrderHistory;
import com.fensalin.Batwa.R;

import java.util.ArrayList;

public class EbookAdapter extends RecyclerView.Adapter<EbookAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, so the caller's later changes show once it
     * notifies the adapter. The empty list it starts with is replaced in the constructor.
     */
    private ArrayList<EbookModel> mEbookmodel = new ArrayList<>();
    private Context context;
    LayoutInflater inflater;

    public EbookAdapter(Context context, ArrayList<EbookModel> mEbookmodel) {
        this.context = context;
        this.mEbookmodel = mEbookmodel;
        // The inflater is fetched once here and reused for every row created in
        // onCreateViewHolder.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View v = inflater.inflate(R.layout.e_book_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // The rupee sign, with a leading space, is put before the raw amount string, so an amount
        // of "250" shows as " ₹250".
        viewHolder.tamount.setText(" ₹" + mEbookmodel.get(position).getTraamount());
        viewHolder.tdate.setText(mEbookmodel.get(position).getTrandatetime());
        viewHolder.tstatus.setText(mEbookmodel.get(position).getStatus());
        // The row shows getRefTextE() as its order id, while the card click below sends
        // getTranactionId() instead.
        viewHolder.tOrderid.setText(mEbookmodel.get(position).getRefTextE());
        viewHolder.tOrderType.setText(mEbookmodel.get(position).getCatagoery());
        viewHolder.withdraw_status.setText(mEbookmodel.get(position).getWithdrraw());
        // Picks the icon by an exact, case-sensitive match on getImage_set(), which must be
        // non-null because equals is called on it. wallet_to_account and wallet_to_wallet share
        // send_payment, and a key not listed leaves the ImageView with whatever drawable it
        // already had.
        if (mEbookmodel.get(position).getImage_set().equals("prepaid_recharge")){
            viewHolder.logo_image.setImageResource(R.drawable.prepaid_recharge);
        }else if (mEbookmodel.get(position).getImage_set().equals("postpaid_recharge")){
            viewHolder.logo_image.setImageResource(R.drawable.postpaid_recharge);
        }else if (mEbookmodel.get(position).getImage_set().equals("datacard_recharge")){
            viewHolder.logo_image.setImageResource(R.drawable.datacard_recharge);
        }else if (mEbookmodel.get(position).getImage_set().equals("dth_recharge")){
            viewHolder.logo_image.setImageResource(R.drawable.dth_recharge);
        }else if (mEbookmodel.get(position).getImage_set().equals("broadband")){
            viewHolder.logo_image.setImageResource(R.drawable.broadband);
        }else if (mEbookmodel.get(position).getImage_set().equals("fees_recharge")){
            viewHolder.logo_image.setImageResource(R.drawable.fees_recharge);
        }else if (mEbookmodel.get(position).getImage_set().equals("electricty_recharge")){
            viewHolder.logo_image.setImageResource(R.drawable.electricty_recharge);
        }else if (mEbookmodel.get(position).getImage_set().equals("gas")){
            viewHolder.logo_image.setImageResource(R.drawable.gas);
        }else if (mEbookmodel.get(position).getImage_set().equals("wallet_to_account")){
            viewHolder.logo_image.setImageResource(R.drawable.send_payment);
        }else if (mEbookmodel.get(position).getImage_set().equals("add_money")){
            viewHolder.logo_image.setImageResource(R.drawable.accept_payment);
        }else if (mEbookmodel.get(position).getImage_set().equals("wallet_to_wallet")){
            viewHolder.logo_image.setImageResource(R.drawable.send_payment);
        }

        // Listeners are set again on every bind, replacing those left by the row's previous item.
        viewHolder.needHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context,NeedHelpActivity.class);
                context.startActivity(i);
            }
        });
        viewHolder.card_e_book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent(context,OrderHistory.class);
                // OrderHistory receives the entry's category under "type" and its transaction id
                // under "orderid". The entry is looked up at click time by the position given to
                // this bind.
                i.putExtra("type",mEbookmodel.get(position).getCatagoery());
                i.putExtra("orderid",mEbookmodel.get(position).getTranactionId());
                context.startActivity(i);
            }
        });
    }


    @Override
    public int getItemCount() {
        Log.e("ebookSize","" + mEbookmodel.size());
        return mEbookmodel.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets their content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tamount, tdate, tstatus, needHelp, tOrderType, tOrderid,withdraw_status;
        ImageView logo_image;
        LinearLayout card_e_book;

        public ViewHolder(View itemView) {
            super(itemView);
            tamount = (TextView) itemView.findViewById(R.id.ammount_ebook);
            tdate = (TextView) itemView.findViewById(R.id.date_and_time);
            tstatus = (TextView) itemView.findViewById(R.id.status_ebbok);
            needHelp = (TextView) itemView.findViewById(R.id.need_help);
            tOrderType = (TextView) itemView.findViewById(R.id.order_type_ebook);
            tOrderid = (TextView) itemView.findViewById(R.id.orederid_ebook);
            logo_image=(ImageView)itemView.findViewById(R.id.logo_image);
            card_e_book=(LinearLayout)itemView.findViewById(R.id.card_e_book);
            withdraw_status=(TextView)itemView.findViewById(R.id.withdraw_status);
        }
    }
}
