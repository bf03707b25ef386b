/*
 * Binds a list of row maps to a RecyclerView using a layout chosen by the caller. A type string is
 * compared with string resources to decide how each row is filled. onCreateViewHolder inflates
 * layout_pass, and the ViewHolder looks up the payment views only when the type is the payment
 * type. onBindViewHolder stores the current row in data_sub and then calls call_method, which
 * reads that field for payment rows. Tapping a row opens a recharge screen or shows a "Coming
 * soon" toast, chosen by the row's position rather than by its data.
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
import android.widget.TextView;
import android.widget.Toast;

import com.fensalin.Batwa.BroadBAndActivity;
import com.fensalin.Batwa.DthRechargeActivity;
import com.fensalin.Batwa.FeesRechargeActivity;
import com.fensalin.Batwa.LandLineRechargeActivity;
import com.fensalin.Batwa.Model.EbookModel;
import com.fensalin.Batwa.PostPaidRechargeActivity;
import com.fensalin.Batwa.PrepaidRechargeActivity;
import com.fensalin.Batwa.R;

import java.util.ArrayList;
import java.util.HashMap;

public class Adapter_all_view extends RecyclerView.Adapter<Adapter_all_view.ViewHolder> {

    /**
     * Row maps. Payment rows need an Integer drawable id under "logo" and a non-null value under
     * "name".
     */
    private ArrayList<HashMap<String, Object>> data;
    /**
     * Compared with R.string.type_e_book and R.string.type_payment. Any other value leaves rows
     * unfilled, but they can still be tapped.
     */
    private String type;
    /**
     * Row currently being bound. It is set in onBindViewHolder just before call_method reads it,
     * so it only has meaning during that call.
     */
    private HashMap<String, Object> data_sub;
    /**
     * Layout resource id inflated for every row, whatever the type.
     */
    private int layout_pass;
    private Context context;
    LayoutInflater inflater;
    private ArrayList<String> click_data = new ArrayList<>();
    private ArrayList<EbookModel> mebookmodel=new ArrayList<>();
    private int value;

    public class ViewHolder extends RecyclerView.ViewHolder {
        // Declerations Ids
        ImageView logo_image, payment_logo;
        TextView need_help, to_from_txt, send_add_receive_txt, time_all, payment_txt;


        public ViewHolder(View view) {
            super(view);

            // Only payment rows look up their views. For any other type these fields stay null, so
            // the payment branch of call_method relies on the same type check.
            if (type.equals(context.getString(R.string.type_payment))) {
                payment_logo = (ImageView) view.findViewById(R.id.payment_logo);
                payment_txt = (TextView) view.findViewById(R.id.payment_txt);
            }
        }
    }


    public Adapter_all_view(Context context, ArrayList<HashMap<String, Object>> data
            , int layout_pass, String type) {
        this.context = context;
        this.data = data;
        this.type = type;
        // The inflater is fetched once from the context's system service and reused for every row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layout_pass = layout_pass;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing attachToRoot false lets the RecyclerView add the view itself while the parent's
        // layout params still apply.
        View v = inflater.inflate(layout_pass, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Must run before call_method, which reads data_sub instead of taking the row as an
        // argument.
        data_sub = data.get(position);

                if (type.equals(context.getString(R.string.type_e_book))) {
                    call_method(1, holder);
                } else if (type.equals(context.getString(R.string.type_payment))) {
                    call_method(2, holder);
                }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is chosen by adapter position, so data must be ordered to match: 0
                // fees, 1 prepaid, 2 postpaid, 3 DTH, 4 and 5 the two "landline" screens, 6 to 9 a
                // toast. A tap at any position past 9 does nothing.
                switch (position){
                    case 0:
                        Intent intent = new Intent(context, FeesRechargeActivity.class);
                        context.startActivity(intent);
                        break;

                    case 1:

                       Intent i=new Intent(context, PrepaidRechargeActivity.class);
                        context.startActivity(i);
                        break;
                    case 2:
                        Intent intentpost = new Intent(context, PostPaidRechargeActivity.class);
                        context.startActivity(intentpost);
                        break;
                    case 3:
                        Intent intent_dth = new Intent(context, DthRechargeActivity.class);
                        context.startActivity(intent_dth);
                        break;
                    case 4:
                        Intent intent_landline = new Intent(context, BroadBAndActivity.class);
                        // Positions 4 and 5 both use the extra key "landline". Position 4 sends
                        // "Landline" to BroadBAndActivity, and position 5 sends "BroadBand" to
                        // LandLineRechargeActivity.
                        intent_landline.putExtra("landline","Landline");
                        context.startActivity(intent_landline);
                        break;

                    case 5:
                        Intent intent_Broadband=new Intent(context,LandLineRechargeActivity.class);
                        intent_Broadband.putExtra("landline","BroadBand");
                        context.startActivity(intent_Broadband);
                        break;
                    case 6:
                        Toast.makeText(context, "Coming soon", Toast.LENGTH_SHORT).show();
                        break;
                    case 7:
                        Toast.makeText(context, "Coming soon", Toast.LENGTH_SHORT).show();
                        break;
                    case 8:
                        Toast.makeText(context, "Coming soon", Toast.LENGTH_SHORT).show();
                        break;
                   case 9:
                       Toast.makeText(context, "Coming Soon", Toast.LENGTH_SHORT).show();
                       break;
                }

            }
        });
    }

    /**
     * i selects the row style: 1 for e-book rows, 2 for payment rows. In the first branch the same
     * i is also the index into mebookmodel.
     */
    private void call_method(int i, final ViewHolder holder) {
        switch (i) {
            case 1:

                        holder.send_add_receive_txt.setText(mebookmodel.get(i).getTraamount());
                        holder.to_from_txt.setText(mebookmodel.get(i).getTrasaction_typ());
                        holder.time_all.setText(mebookmodel.get(i).getTrandatetime());
                Log.e("res", mebookmodel.get(i).getTraamount() + "");

                holder.need_help.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context, "2131624113", Toast.LENGTH_SHORT).show();

                    }
                });
                break;
            case 2:
                // The "logo" value is cast to Integer and used as a drawable resource id, so a
                // missing key or a non-Integer value fails here, as does a null "name" on
                // toString.
                holder.payment_logo.setImageResource((Integer) data_sub.get("logo"));
                holder.payment_txt.setText(data_sub.get("name").toString());

                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows data, not mebookmodel.
        return data.size();
    }
}
