/*
 * Shows one order's receipt: invoice details cached in SharedPrefSave, plus order data fetched
 * from the server by the order id passed in the intent. onCreate binds the views, fills the
 * invoice lines, shows a progress dialog and calls orderHistoryApiCall. Its response handler fills
 * amount, reference, date, status, promo text and logo. The intent's type extra picks a local logo
 * when the server sends no image, and the top logo returns to the home screen.
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends AppCompatActivity {
    private TextView order_number;
    private TextView amount_order;
    private TextView phone_number_order;
    private TextView recharge_type;
    private ImageView logo_icon;
    private TextView date_order_history;
    private TextView order_status;
    private TextView order_status_history;
    private ImageView logo_batwa;
    /**
     * orderid and type come from the intent; image holds the logo URL from the last parsed order
     * entry.
     */
    String orderid, type, image;
    private SharedPrefSave mPrefSave;
    private TextView invoice_name;
    private TextView invoice_mobile;
    private TextView invoice_email;
    private ProgressDialog pd;
    private TextView amount_order_history_two;
    private TextView promo_discount_msg;
    private TextView category_name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_order_history);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Order History");
        order_number = (TextView) findViewById(R.id.order_number);
        amount_order = (TextView) findViewById(R.id.amount_order);
        phone_number_order = (TextView) findViewById(R.id.phone_number_order);
        recharge_type = (TextView) findViewById(R.id.recharge_type);
        logo_icon = (ImageView) findViewById(R.id.logo_for_history);
        date_order_history = (TextView) findViewById(R.id.date_order_history);
        order_status = (TextView) findViewById(R.id.order_status);
        order_status_history = (TextView) findViewById(R.id.order_history_status);
        logo_batwa = (ImageView) findViewById(R.id.logo_batwa_click);
        invoice_name=(TextView)findViewById(R.id.invoice_name);
        invoice_mobile=(TextView)findViewById(R.id.invoice_mobile);
        invoice_email=(TextView)findViewById(R.id.invoice_email);
        promo_discount_msg=(TextView)findViewById(R.id.promo_discount_msg);
        mPrefSave = SharedPrefSave.getInstance(this);
        // The invoice lines come from stored profile values, not from the order response.
        invoice_name.setText(mPrefSave.getString("UserName"));
        invoice_mobile.setText(mPrefSave.getString("UserNumber"));
        invoice_email.setText(mPrefSave.getString("UserEmail"));

        Intent i = getIntent();
        type = i.getStringExtra("type");
        orderid = i.getStringExtra("orderid");
        pd=new ProgressDialog(OrderHistory.this);
        pd.setMessage("Loading");
        // The dialog opens before the request is queued and is closed by both callbacks.
        pd.show();
        logo_batwa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(OrderHistory.this, HomeScreenActivity.class);
                startActivity(i);
                // Finishing removes this receipt from the back stack after the jump home.
                finish();

            }
        });
        orderHistoryApiCall();
    }

    /**
     * Posts the session id saved at login and the order id, then renders the entries of the
     * response's "data" array.
     */
    private void orderHistoryApiCall() {
        JSONObject object = new JSONObject();
        try {
            object.put("sessid", mPrefSave.getString("message"));
            object.put("orderid", orderid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, Urls.order_info, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog closes first so it is gone even if parsing below throws.
                pd.dismiss();
                Log.e("response", response.toString());
                try {
                    JSONArray dataArray = response.getJSONArray("data");
                    // Each entry overwrites the same views, so when several come back the last one
                    // is what shows.
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        image = data.getString("image");
                        String cattext=data.getString("cattext");
                        // getString throws for a missing key, so an entry without icon_val or
                        // cat_name stops the loop before any of its views change.
                        data.getString("icon_val");
                        data.getString("cat_name");
                        String Reference_Number = data.getString("Reference_Number");
                        String order_id = data.getString("order_id");
                        String orderdatetime = data.getString("orderdatetime");
                        String orderamount = data.getString("orderamount");
                        // status drives three things below: the status text, the sentence under it
                        // and the badge colour.
                        String status = data.getString("status");
                        String promo_msg=data.getString("promo_msg");
                        order_number.setText(order_id);
                        amount_order.setText("₹"+orderamount);
                        phone_number_order.setText(Reference_Number);
                        recharge_type.setText(cattext);
                        date_order_history.setText(orderdatetime);
                        order_status.setText(status);
                        order_status_history.setText("Your Order is " + status);

                        // a '#' marks an applied promo; the text after it is shown in green
                        if(promo_msg.contains("#")){
                            promo_discount_msg.setTextColor(Color.parseColor("#2b6604"));
                            // Only the first '#' splits the text: "Promo#Saved ₹20" shows "Saved
                            // ₹20" in green, and a message without '#' is shown whole in gray.
                            promo_discount_msg.setText(promo_msg.substring(promo_msg.indexOf("#") + 1));
                        }else {
                            promo_discount_msg.setTextColor(Color.GRAY);
                            promo_discount_msg.setText(promo_msg);
                        }
                        // Matching is exact and case-sensitive against "Successfull", "Pending"
                        // and "Failed"; any other status keeps the badge background from the
                        // layout.
                        if (status.equals("Successfull")) {
                            order_status.setBackgroundColor(getResources().getColor(R.color.grrencard));
                        } else if (status.equals("Pending")) {
                            order_status.setBackgroundColor(getResources().getColor(R.color.facebook_blue));
                        } else if (status.equals("Failed")) {
                            order_status.setBackgroundColor(getResources().getColor(R.color.red_txt));
                        }
                        // An empty image string selects a local drawable by the intent's type, so
                        // type must be non-null on this path or equals throws.
                        if (image.equals("")) {
                            if (type.equals("Transfer to Account")) {

                                logo_icon.setImageResource(R.drawable.send_payment);
                            } else if (type.equals("Transfer to Wallet")) {
                                logo_icon.setImageResource(R.drawable.accept_payment);
                            } else if (type.equals("Wallet Topup")) {
                                logo_icon.setImageResource(R.drawable.send_payment);
                            }else if (type.equals("Fees Payment")){
                                // Fees Payment also resizes the logo to 150 by 150; layout params
                                // take pixels, so its on-screen size varies with screen density.
                                ViewGroup.LayoutParams params = logo_icon.getLayoutParams();
                                params.width = 150;
                                params.height = 150;
                                logo_icon.setLayoutParams(params);
                                logo_icon.setImageResource(R.drawable.fees_recharge);
                            }else {
                                // Types without their own icon fall back to the generic logo.
                                logo_icon.setImageResource(R.drawable.logo_bg);
                            }

                        } else {
                            // Picasso loads the URL off the main thread and sets the bitmap on
                            // logo_icon when it arrives.
                            Picasso.with(OrderHistory.this).load(image).into(logo_icon);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure only the dialog closes; the views keep their layout text.
                pd.dismiss();
                Toast.makeText(OrderHistory.this, "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        MyApplication.getInstance().addToRequestQueue(objectRequest,"get_property");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
