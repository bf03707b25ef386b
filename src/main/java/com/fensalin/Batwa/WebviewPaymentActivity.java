/*
 * Loads a payment page in a WebView. The address is the order pay type URL with five values from
 * the starting intent added as query parameters. Every link loads inside the same WebView. A
 * non-cancelable progress dialog is shown when each page starts and dismissed when it finishes.
 * The back arrow and the home text both just call onBackPressed.
 */
package com.fensalin.Batwa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensalin.Batwa.Utils.Urls;

public class WebviewPaymentActivity extends AppCompatActivity {

    private Intent intent;
    private TextView txtHome;
    private WebView webView;
    private String sessid,orderpaytypeid,ordermainid,orderamount,otp;
    private ImageView backArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_payment);

        txtHome=(TextView)findViewById(R.id.txthome);
        webView=(WebView)findViewById(R.id.webView1);
        backArrow=(ImageView)findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        txtHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // getStringExtra returns null for a missing extra, and string concatenation then writes it
        // into the URL as the text "null".
        try {
            sessid = getIntent().getStringExtra("sessid");
            orderpaytypeid = getIntent().getStringExtra("orderpaytypeid");
            ordermainid = getIntent().getStringExtra("ordermainid");
            orderamount = getIntent().getStringExtra("orderamount");
            otp = getIntent().getStringExtra("otp");
        }catch (Exception e){
        }
        // The values are joined in a fixed order: sessid abc and orderamount 100 give
        // "...?sessid=abc&orderpaytypeid=...&ordermainid=...&orderamount=100&otp=...".
        startWebView(Urls.order_pay_type+"?sessid="+sessid+"&orderpaytypeid="+orderpaytypeid+"&ordermainid="+ordermainid+"&orderamount="+orderamount+"&otp="+otp);
    }

    private void startWebView(String url) {

        //Create new webview Client to show progress dialog
        //When opening a url or click on link

        webView.setWebViewClient(new WebViewClient() {
            // One dialog is created with the client and reused for every page load in this
            // WebView.
            ProgressDialog customDialog=new ProgressDialog(WebviewPaymentActivity.this);

            // Loading the URL in the same view and returning true keeps navigation inside this
            // WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            //Show loader on url load
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                // Not cancelable, so the user cannot dismiss the dialog while a page is loading.
                customDialog.setCancelable(false);
                if(customDialog!=null) {
                    customDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                try{
                    // The isShowing check skips dismissing a dialog that is not visible; any
                    // exception during dismiss is only printed.
                    if(customDialog!=null && customDialog.isShowing()){
                        customDialog.dismiss();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // JavaScript is enabled before loadUrl, so the first page already runs its scripts.
        webView.getSettings().setJavaScriptEnabled(true);



        webView.loadUrl(url);


    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
