/*
 * Shows the details of one recharge order passed in through intent extras: amount, date and time,
 * order id and a status word.
 */
package com.fensalin.Batwa;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    private TextView number;
    private TextView status;
    private TextView orderId;
    private TextView dateandTime;
    private String number_recharge;
    private String dateAndTime;
    private String ordertype;
    private String orderid_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activitymain_screen);

        number=(TextView)findViewById(R.id.number_details);
        dateandTime=(TextView)findViewById(R.id.date_and_time);
        status = (TextView) findViewById(R.id.status_detais);
        orderId=(TextView)findViewById(R.id.oderid_details);
        // Extras are read once here; a missing one comes back null.
        number_recharge=getIntent().getStringExtra("number");
        dateAndTime=getIntent().getStringExtra("dateAndTime");
        ordertype=getIntent().getStringExtra("ordertype");
        orderid_txt=getIntent().getStringExtra("ordermainid");
        Log.e("logg",ordertype+dateandTime);
        // Only ordertype "2" reads as success and any other value as pending; with no extra the
        // status view keeps its layout text.
        if(ordertype!=null){
            if(ordertype.equals("2")){
                status.setText("Sucess");
            }else {
                status.setText("Pending");
            }
        }

        // String concatenation turns a missing "number" extra into the text "₹null".
        number.setText("₹"+number_recharge);
        dateandTime.setText(dateAndTime);
        orderId.setText(orderid_txt);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
