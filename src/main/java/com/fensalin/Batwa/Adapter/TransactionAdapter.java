/*
 * Binds TransactionModel entries into transaction_history_adapter rows for a RecyclerView, showing
 * amount, date, status, reference text and category with an icon chosen from the entry's image
 * key. Its binding and click handling match the e-book list adapter, but it uses the _trans view
 * ids and has no withdraw status field. A row's "need help" text opens NeedHelpActivity, and the
 * row card opens OrderHistory with the entry's category and transaction id as extras.
 */
package com.fensalin.Batwa.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fensalin.Batwa.Model.TransactionModel;
import com.fensalin.Batwa.NeedHelpActivity;
import com.fensalin.Batwa.OrderHistory;
import com.fensalin.Batwa.R;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

    /**
     * Refers to the caller's list rather than a copy, so changes the caller makes appear after it
     * notifies the adapter.
     */
    private ArrayList<TransactionModel> mEbookmodel = new ArrayList<>();
    private Context context;
    LayoutInflater inflater;

    public TransactionAdapter(FragmentActivity activity, ArrayList<TransactionModel> ebookModelarray) {
        this.context = activity;
        this.mEbookmodel = ebookModelarray;
        // The Context taken from the FragmentActivity gives the inflater kept for
        // onCreateViewHolder. It later starts the activities opened from a row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false since RecyclerView attaches the row. Passing the parent still lets
        // the row's layout params resolve.
        View v = inflater.inflate(R.layout.transaction_history_adapter, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        // An amount string of "99" is shown as " ₹99", with the rupee sign and a leading space put
        // before it.
        viewHolder.tamount.setText(" ₹" + mEbookmodel.get(position).getTraamount());
        viewHolder.tdate.setText(mEbookmodel.get(position).getTrandatetime());
        viewHolder.tstatus.setText(mEbookmodel.get(position).getStatus());
        // The order-id view shows getRefText(), whereas the card click passes getTranactionId() as
        // "orderid".
        viewHolder.tOrderid.setText(mEbookmodel.get(position).getRefText());
        viewHolder.tOrderType.setText(mEbookmodel.get(position).getCatagoery());
        // Matching is exact and case-sensitive on a non-null getImage_set(). wallet_to_account and
        // wallet_to_wallet both use send_payment and add_money uses accept_payment, while any
        // other key leaves the icon the row already had from the layout or a previous bind.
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
        // Both listeners are replaced on each bind, so a recycled row does not keep the handlers
        // of its earlier item.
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
                // The entry is looked up when the card is tapped, using the position passed to
                // this bind.
                i.putExtra("type",mEbookmodel.get(position).getCatagoery());
                i.putExtra("orderid",mEbookmodel.get(position).getTranactionId());
                context.startActivity(i);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mEbookmodel.size();
    }

    /**
     * Finds each of a row's views once at creation, so every later bind only updates content.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tamount, tdate, tstatus, needHelp, tOrderType, tOrderid;
        ImageView logo_image;
        LinearLayout card_e_book;

        public ViewHolder(View itemView) {
            super(itemView);
            tamount = (TextView) itemView.findViewById(R.id.ammount_ebook_trans);
            tdate = (TextView) itemView.findViewById(R.id.date_and_time_trans);
            tstatus = (TextView) itemView.findViewById(R.id.status_ebbok_trans);
            needHelp = (TextView) itemView.findViewById(R.id.need_help_trans);
            tOrderType = (TextView) itemView.findViewById(R.id.order_type_ebook_trans);
            tOrderid = (TextView) itemView.findViewById(R.id.orederid_ebook_trans);
            logo_image=(ImageView)itemView.findViewById(R.id.logo_image_trans);
            card_e_book=(LinearLayout)itemView.findViewById(R.id.card_e_book_trans);
        }
    }
}
