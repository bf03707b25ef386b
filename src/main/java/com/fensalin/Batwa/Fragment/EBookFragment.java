/*
 * Shows a paged list of transaction rows from the eBook_Details endpoint in a RecyclerView.
 * onActivityCreated looks up the views and requests the first page with viewmoid 0. Each reply
 * appends its rows to ebookModelarray, and a new EbookAdapter is set over that whole list, so
 * earlier pages stay visible. The view-more button sends the viewmoreid of the row at index
 * counter as the key for the next page, then moves counter on by ten. A page of ten or more rows
 * shows the button, a shorter or empty page hides it, and the shared ProgressDialog pd is
 * dismissed by both the success and error listeners.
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
import com.fensalin.Batwa.Adapter.EbookAdapter;
import com.fensalin.Batwa.Model.EbookModel;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookFragment extends Fragment {
    /**
     * Set in onCreateView and read in onActivityCreated; the fragment lifecycle runs onCreateView
     * first, so it is non-null there.
     */
    private View root_view;
    private RecyclerView e_book_list;
    RecyclerView.LayoutManager mLayoutManager;
    private Button viewmoreButton;
    private EbookAdapter adapter_ebook;
    private TextView recordtext;
    private String transid,trasaction_typ,trandatetime,traamount,
            status,viewmoreid,withdraw;
    private int transidint,trasaction_typint,traamountint,
             viewModeIdInt=0;
    /**
     * One dialog serves every page load: shown before a request and dismissed in whichever
     * listener answers it.
     */
    private ProgressDialog pd;
    /**
     * Holds rows from every page loaded so far; replies only append to it, and each reply hands
     * the whole list to a new adapter.
     */
    ArrayList<EbookModel> ebookModelarray = new ArrayList<>();
    /**
     * Index into ebookModelarray of the row whose viewmoreid keys the next page; with ten-row
     * pages it is 9 (last row of page 0), then 19, 29 and so on after each click.
     */
    int counter=9;

    private EbookModel ebookModel;

    private ArrayList<HashMap<String, Object>> data;
    private HashMap<String, Object> data_sub;
    private String imagelogo;

    public EBookFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager adds the returned view to
        // container itself.
        root_view = inflater.inflate(R.layout.fragment_e_book, container, false);
        return root_view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        e_book_list = (RecyclerView) root_view.findViewById(R.id.notification_list);
        viewmoreButton= (Button) root_view.findViewById(R.id.viewmore_button);
        recordtext=(TextView)root_view.findViewById(R.id.recordtext);
        // The first page is requested with viewmoid 0; pd is created just after this and is read
        // only inside the reply listeners.
        transactionListData(0);
        pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading");
        pd.show();

        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        e_book_list.setLayoutManager(mLayoutManager);
        e_book_list.setHasFixedSize(true);

        // Drops rows left from an earlier view creation, so this fragment's list does not show
        // them again alongside page 0, and points counter back at page 0's last row.
        ebookModelarray.clear();
        counter=9;
        viewmoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a first page of ten rows, counter 9 picks the tenth row and its viewmoreid
                // becomes the next request's viewmoid. The list must hold more than counter rows
                // or get throws IndexOutOfBoundsException; the button is only made visible after a
                // page of ten or more rows.
                int vieww=ebookModelarray.get(counter).getViewmoreid();
                Log.e("viewore",""+vieww+counter);
                pd.setMessage("Loading");
                pd.show();
                // counter moves before the reply arrives, so once the second page is appended it
                // already points at index 19, that page's last row when it has ten.
                counter=counter+10;
                transactionListData(vieww);


            }
        });


    }

    /**
     * Posts {sessid, viewmoid}, where sessid is the stored "message" preference and viewmre is 0
     * for the first page or a row's viewmoreid for later ones. A JSONException from put is only
     * printed and the request is still sent.
     */
    private void transactionListData(int viewmre) {
        JSONObject json = new JSONObject();
        try {
            json.put("sessid",SharedPrefSave.getInstance(getActivity()).getString("message"));
            json.put("viewmoid",viewmre);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                Urls.eBook_Details, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.e("responsedata",response.toString());
                pd.dismiss();

                try {
                    // getJSONArray throws JSONException when "data" is missing or not an array;
                    // the catch below then leaves the list, button and adapter unchanged, though
                    // pd is already dismissed.
                    JSONArray jsonArray = response.getJSONArray("data");

                    // An empty page shows the no-records text and, like a short page, hides the
                    // view-more button; the adapter below is still rebuilt over the rows already held.
                    if(jsonArray.length()==0){
                        recordtext.setVisibility(View.VISIBLE);
                        viewmoreButton.setVisibility(View.GONE);
                    }
                    else if(jsonArray.length()<10){
                        // A page of 1 to 9 rows is taken as the last one: the button is hidden and
                        // its rows are still appended.
                        viewmoreButton.setVisibility(View.GONE);
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject= jsonArray.optJSONObject(i);
                            // Each row passes through these scratch fields; optString turns any
                            // value type into a string and does not throw on a missing key.
                            transid=jsonObject.optString("order_id");
                            trasaction_typ=jsonObject.optString("cattext");
                            trandatetime=jsonObject.optString("trandatetime");
                            traamount=jsonObject.optString("traamount");
                            status=jsonObject.optString("status");
                            viewmoreid=jsonObject.optString("viewmoreid");
                            imagelogo=jsonObject.optString("icon_val");
                            withdraw=jsonObject.optString("withdrawalDepositstatus");


                            // viewmoreid must parse as an int; otherwise parseInt throws
                            // NumberFormatException, which the JSONException catch below does not
                            // take.
                            viewModeIdInt= Integer.parseInt(viewmoreid);

                            ebookModel =new EbookModel();
                            ebookModel.setStatus(status);
                            ebookModel.setTraamount(traamount);
                            ebookModel.setTranactionId(transid);
                            ebookModel.setRefTextE(jsonObject.optString("ref_text"));
                            ebookModel.setCatagoery(trasaction_typ);
                            ebookModel.setViewmoreid(viewModeIdInt);
                            ebookModel.setTrandatetime(trandatetime);
                            ebookModel.setImage_set(imagelogo);
                            ebookModel.setWithdrraw(withdraw);
                            ebookModelarray.add(ebookModel);
                        }
                    }
                    else {
                        // Ten or more rows means another page may follow, so the button is shown.
                        viewmoreButton.setVisibility(View.VISIBLE);

                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject= jsonArray.optJSONObject(i);
                            transid=jsonObject.optString("order_id");
                            trasaction_typ=jsonObject.optString("cattext");
                            trandatetime=jsonObject.optString("trandatetime");
                            traamount=jsonObject.optString("traamount");
                            status=jsonObject.optString("status");
                            viewmoreid=jsonObject.optString("viewmoreid");
                            imagelogo=jsonObject.optString("icon_val");
                            withdraw=jsonObject.optString("withdrawalDepositstatus");

                            viewModeIdInt= Integer.parseInt(viewmoreid);

                            ebookModel =new EbookModel();
                            ebookModel.setStatus(status);
                            ebookModel.setTraamount(traamount);
                            ebookModel.setTranactionId(transid);
                            ebookModel.setRefTextE(jsonObject.optString("ref_text"));
                            ebookModel.setCatagoery(trasaction_typ);
                            ebookModel.setViewmoreid(viewModeIdInt);
                            ebookModel.setTrandatetime(trandatetime);
                            ebookModel.setImage_set(imagelogo);
                            ebookModel.setWithdrraw(withdraw);
                            ebookModelarray.add(ebookModel);
                        }
                    }
                    // Rebuilt on every successful parse, including an empty page, so the list
                    // shows all pages held in ebookModelarray.
                    adapter_ebook = new EbookAdapter(getActivity(), ebookModelarray);
                    e_book_list.setAdapter(adapter_ebook);



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the dialog is closed; the list, button and
                // counter keep their state.
                pd.dismiss();
            }
        });
        // 60-second timeout with Volley's default retry count and backoff multiplier; the request
        // is queued under the tag "get_number_property".
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }


}
