package com.fensalin.Batwa.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.MainActivity;
import com.fensalin.Batwa.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Card payment through the PayU gateway: hands the amount, transaction id and product with the
 * user's name, email and number to the gateway, reports the outcome to the server and shows it
 * on the receipt screen.
 */
public class PayUPaymentActivity extends AppCompatActivity {

    /** The gateway's payment URL; a setting, like Urls.server_uri. */
    public static String payu_uri = System.getProperty("payu_uri", "https://payu.gateway.example/_payment");

    private TextView payuStatus;
    private SharedPrefSave mPrefSave;
    private String ammount, transactionId, productInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payu_payment);
        payuStatus = findViewById(R.id.payu_status);
        mPrefSave = SharedPrefSave.getInstance(this);
        ammount = getIntent().getStringExtra("ammount");
        transactionId = getIntent().getStringExtra("transactionId");
        productInfo = getIntent().getStringExtra("product_info");
        payuStatus.setText("Paying ₹" + ammount + " for " + productInfo);
        payThroughGateway();
    }

    private void payThroughGateway() {
        JSONObject json = new JSONObject();
        try {
            json.put("txnid", transactionId);
            json.put("amount", ammount);
            json.put("productinfo", productInfo);
            json.put("firstname", mPrefSave.getString("UserName"));
            json.put("email", mPrefSave.getString("UserEmail"));
            json.put("phone", mPrefSave.getString("UserNumber"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, payu_uri, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                sendTransactionDetails(response.optString("status"), response.optString("mihpayid"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("error", error.toString());
                sendTransactionDetails("failure", "");
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "payu_payment");
    }

    private void sendTransactionDetails(final String status, String paymentId) {
        JSONObject json = new JSONObject();
        try {
            json.put("sessid", mPrefSave.getString("message"));
            json.put("txnid", transactionId);
            json.put("mihpayid", paymentId);
            json.put("status", status);
            json.put("amount", ammount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.sendtransdetails, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showReceipt(status);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showReceipt(status);
            }
        });
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "send_trans_details");
    }

    private void showReceipt(String status) {
        Intent i = new Intent(PayUPaymentActivity.this, MainActivity.class);
        i.putExtra("number", ammount);
        i.putExtra("dateAndTime", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()));
        // the receipt shows "Sucess" for "2" and "Pending" for anything else
        i.putExtra("ordertype", "success".equals(status) ? "2" : "1");
        i.putExtra("ordermainid", transactionId);
        startActivity(i);
        finish();
    }
}
