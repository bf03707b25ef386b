/*
 * Shows wallet transactions for the session id saved in SharedPrefSave, one page per request, with
 * a View more button. onActivityCreated finds the views and asks for the first page with id 0.
 * Each reply's rows are appended to ebookModelarray, and a new TransactionAdapter over the whole
 * list is set on the RecyclerView. The button's visibility follows the size of the latest page.
 * Its click sends the viewmoreid of the row at counter to fetch the next page. pd is shared by the
 * first load and every View more click, and both listeners close it.
 */
package com.fensalin.Batwa.Fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Adapter.TransactionAdapter;
import com.fensalin.Batwa.Model.TransactionModel;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionHistory extends Fragment {

    private RecyclerView e_book_list;

    private TransactionAdapter adapter_ebook;


    private Button viewmoreButton;
    private ProgressDialog pd;
    private TransactionModel ebookModel;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Accumulates rows across pages. Nothing removes rows except the clear in onActivityCreated.
     */
    ArrayList<TransactionModel> ebookModelarray = new ArrayList<>();
    private String transid,trasaction_typ,traamount,trandatetime,status,withdraw,imagelogo;
    private String viewmoreid;
    private int viewModeIdInt =0;
    /**
     * This is the index of the last row of the newest page, assuming ten rows a page. 9 is the
     * tenth row of the first page, and each View more click adds 10.
     */
    int counter =9;
    private View root_view;
    private TextView recordtext;
    private HashMap<String, Object> data_sub;

    private ArrayList<HashMap<String, Object>> data;

    private int transidint;
    private int trasaction_typint;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        root_view = inflater.inflate(R.layout.fragment_transactionhistory,container,false);

        // The view is only inflated here. Lookups and the first request happen in
        // onActivityCreated through root_view.
        return  root_view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        e_book_list = (RecyclerView)root_view.findViewById(R.id.notification_list_trans);
        viewmoreButton = (Button) root_view.findViewById(R.id.viewmore_button_trans);
        recordtext = (TextView)root_view.findViewById(R.id.recordtext_trans);
        // The first page is requested before pd exists. The listener runs on the main thread only
        // after onActivityCreated returns, and by then pd has been created and shown.
        transactionListData(0);
        pd=new ProgressDialog(getActivity());
        pd.setMessage("Loading");
        pd.show();

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        e_book_list.setLayoutManager(mLayoutManager);
        e_book_list.setHasFixedSize(true);
        // Cleared before any response can land, for the same reason; a recreated view starts again
        // at page 0, so counter goes back to its last row.
        ebookModelarray.clear();
        counter = 9;



        viewmoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With one full page loaded, rows 0 to 9 exist and counter is 9, so row 9's
                // viewmoreid is sent. The button is made visible only after a page of ten or more
                // rows, so that row exists when the click is possible.
                int vieww =ebookModelarray.get(counter).getViewmoreid();
                Log.e("viewore",vieww+""+counter);
                pd.setMessage("Loading");
                pd.show();
                // counter moves before the reply arrives. After the second page it is 19, the last
                // of rows 10 to 19.
                counter = counter+10;
                transactionListData(vieww);



            }
        });
    }

    private void  transactionListData(int viewmre) {
        System.out.println("transactionhistory");
        JSONObject json = new JSONObject();
        try {
            // sessid is the string stored under the key message in SharedPrefSave. viewmoid is 0
            // for the first page and a row's viewmoreid after that.
            json.put("sessid", SharedPrefSave.getInstance(getActivity()).getString("message"));
            json.put("viewmoid", viewmre);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.out.println("transactionhistory request>"+json.toString());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.walletTransactionDetails, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("responsedata",response.toString());
                System.out.println("transactionhistory server response> "+response.toString());
                pd.dismiss();
                try {
                    // All three branches below read this one array. If data is missing,
                    // getJSONArray throws and the catch only logs, leaving the adapter as it was.
                    JSONArray jsonArray = response.getJSONArray("data");

                    // An empty page shows the "no records" text; it and a short page end the list.
                    if(jsonArray.length()==0)
                    {
                        recordtext.setVisibility(View.VISIBLE);
                        viewmoreButton.setVisibility(View.GONE);
                    }
                    else if(jsonArray.length()<10)
                    {
                        // A page of fewer than ten rows is treated as the last one. The button
                        // hides, but the rows are still appended.
                        viewmoreButton.setVisibility(View.GONE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            transid = jsonObject.optString("order_id");
                            trasaction_typ = jsonObject.optString("cattext");
                            trandatetime = jsonObject.optString("ord_datetime");
                            traamount = jsonObject.optString("ord_amount");
                            status = jsonObject.optString("ord_status");
                            viewmoreid = jsonObject.optString("viewmoreid");
                            imagelogo = jsonObject.optString("icon_val");

                            // viewmoreid must be a whole number in text form. It is parsed to an
                            // int here and later sent back as viewmoid.
                            viewModeIdInt = Integer.parseInt(viewmoreid);


                            ebookModel = new TransactionModel();
                            ebookModel.setStatus(status);
                            ebookModel.setTraamount(traamount);
                            ebookModel.setTranactionId(transid);
                            ebookModel.setRefText(jsonObject.optString("ref_text"));
                            ebookModel.setCatagoery(trasaction_typ);
                            ebookModel.setViewmoreid(viewModeIdInt);
                            ebookModel.setTrandatetime(trandatetime);
                            ebookModel.setImage_set(imagelogo);
                            ebookModelarray.add(ebookModel);


                        }



                    }
                    else{
                        // A page of ten or more rows keeps the button visible for another page.
                        // The row-building loop is the same as in the short-page branch.
                        viewmoreButton.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            transid = jsonObject.optString("order_id");
                            trasaction_typ = jsonObject.optString("cattext");
                            trandatetime = jsonObject.optString("ord_datetime");
                            traamount = jsonObject.optString("ord_amount");
                            status = jsonObject.optString("ord_status");
                            viewmoreid = jsonObject.optString("viewmoreid");
                            imagelogo = jsonObject.optString("icon_val");

                            viewModeIdInt = Integer.parseInt(viewmoreid);


                            ebookModel = new TransactionModel();
                            ebookModel.setStatus(status);
                            ebookModel.setTraamount(traamount);
                            ebookModel.setTranactionId(transid);
                            ebookModel.setRefText(jsonObject.optString("ref_text"));
                            ebookModel.setCatagoery(trasaction_typ);
                            ebookModel.setViewmoreid(viewModeIdInt);
                            ebookModel.setTrandatetime(trandatetime);
                            ebookModel.setImage_set(imagelogo);
                            ebookModelarray.add(ebookModel);
                        }

                    }



                    // The adapter is rebuilt over the whole accumulated list after every parsed
                    // reply, so rows from earlier pages stay on screen.
                    adapter_ebook = new TransactionAdapter(getActivity(),ebookModelarray);
                    e_book_list.setAdapter(adapter_ebook);


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("transactionhistory error>"+error.toString());
                // On failure only the dialog is closed. No message is shown and the button keeps
                // its visibility.
                pd.dismiss();
            }
        });
        // This sets a 60000 ms timeout with Volley's default retry count and backoff multiplier.
        // The plan fragments keep the default policy.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under get_number_property, a tag distinct from the plan fragments'
        // get_property.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest,"get_number_property");
    }

    @Override
    public void onResume() {
        super.onResume();
        // HomeFragment.onHomePage is a static field and is set to 7 on every resume, not only the
        // first.
        HomeFragment.onHomePage = 7;
    }
}
