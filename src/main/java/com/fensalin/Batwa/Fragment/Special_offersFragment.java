/*
 * Lists promo offers fetched for the stored session and routes a tapped offer to the recharge
 * screen of its category. getOffers posts the session id from shared preferences together with
 * fixed category and offer-type values. From the reply it builds four parallel arrays of code,
 * image address, expiry and category, and hands them to the list adapter. onActivityCreated and
 * onResume both call getOffers, so the list is fetched again on each resume, and each reply
 * replaces the adapter. A tap uses that row's category string: a single code opens its screen
 * through navigateToActivity, while a comma list first opens a chooser built by
 * getMultipleOfferIdVal, and the offer code travels on as the promo_code extra.
 */
package com.fensalin.Batwa.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fensalin.Batwa.Adapter.AllOffersAdapter;
import com.fensalin.Batwa.BroadBAndActivity;
import com.fensalin.Batwa.DthRechargeActivity;
import com.fensalin.Batwa.FeesRechargeActivity;
import com.fensalin.Batwa.LandLineRechargeActivity;
import com.fensalin.Batwa.PostPaidRechargeActivity;
import com.fensalin.Batwa.PrepaidRechargeActivity;
import com.fensalin.Batwa.R;
import com.fensalin.Batwa.Utils.MyApplication;
import com.fensalin.Batwa.Utils.SharedPrefSave;
import com.fensalin.Batwa.Utils.Urls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Special_offersFragment extends Fragment {
    /**
     * no_offers and the two title views are toggled against the list, depending on whether the
     * reply held any offers.
     */
    private TextView no_offers, title_all_offers, title_all_offers_separator;
    private ListView list;
    private SharedPrefSave mPrefSave;
    private ProgressDialog pd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_special_offer, container, false);
        list = (ListView) v.findViewById(R.id.list);
        no_offers = (TextView) v.findViewById(R.id.no_offers);
        // Starts hidden, so the empty message appears only once a reply has come back with no
        // offers.
        no_offers.setVisibility(View.GONE);
        title_all_offers = (TextView) v.findViewById(R.id.title_all_offers);
        title_all_offers_separator = (TextView) v.findViewById(R.id.title_all_offers_separator);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The preference helper is fetched here and again inside getOffers, so getOffers also has
        // it when called from onResume.
        mPrefSave = SharedPrefSave.getInstance(getActivity());
        // Skipped while the fragment is not attached, since the request and the adapter both need
        // the activity.
        if (getActivity() != null)
            getOffers();


    }

    @Override
    public void onResume() {

        super.onResume();
        // On first display, onActivityCreated and then onResume each send a request, and whichever
        // reply arrives last sets the list.
        if (getActivity() != null)
            getOffers();


    }

    /**
     * Posts the session id with catid and offer_type fixed at 0 to the promo code endpoint. It
     * then rebuilds the offer list from the data array. Errors are dropped silently.
     */
    public void getOffers() {
        mPrefSave = SharedPrefSave.getInstance(getActivity());
        JSONObject json = new JSONObject();
        try {
            // The session id is read from the preference entry named message.
            json.put("sessid", mPrefSave.getString("message"));

            json.put("catid", "0");
            json.put("offer_type", "0");


        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Urls.list_promocode, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                android.util.Log.e("promores", response.toString());

                try {
                    // getJSONArray throws when data is missing, and each getString below throws
                    // when an offer lacks that field. In either case the catch skips every view
                    // update, so the list keeps what it showed before.
                    JSONArray offerdata = response.getJSONArray("data");
                    // Index i in all four arrays describes the same offer. The click handler
                    // relies on this index matching the list position.
                    final String[] mtitles = new String[offerdata.length()];
                    final String[] mimages = new String[offerdata.length()];
                    final String[] mexpiry = new String[offerdata.length()];
                    final String[] moffertype = new String[offerdata.length()];
                    for (int i = 0; i < offerdata.length(); i++) {
                        JSONObject c = offerdata.getJSONObject(i);
                        String offertitle = c.getString("offercode");
                        // The image address is a fixed base path followed by the offer_image file
                        // name.
                        String offerimage = "http://app.rechargeapp.example/offerimage/" + c.getString("offer_image");
                        // categoryid is kept as text and may hold one code or several codes joined
                        // by commas.
                        String offertypeid = c.getString("categoryid");
                        String offerexpiry = c.getString("offerexpire_datetime");
                        mtitles[i] = offertitle;
                        mimages[i] = offerimage;
                        mexpiry[i] = offerexpiry;
                        moffertype[i] = offertypeid;
                    }
                    // The reply can arrive after the fragment is detached, and the view updates
                    // are skipped in that case.
                    if (getActivity() != null) {
                        // An empty data array hides the list and titles and shows no_offers. The
                        // adapter is still set, with zero rows.
                        if (mtitles.length > 0) {
                            no_offers.setVisibility(View.GONE);
                            title_all_offers.setVisibility(View.VISIBLE);
                            title_all_offers_separator.setVisibility(View.VISIBLE);
                            list.setVisibility(View.VISIBLE);
                        } else {
                            no_offers.setVisibility(View.VISIBLE);
                            title_all_offers.setVisibility(View.GONE);
                            title_all_offers_separator.setVisibility(View.GONE);
                            list.setVisibility(View.GONE);
                        }

                        AllOffersAdapter madapter = new AllOffersAdapter(getActivity(), mtitles, mimages, mexpiry, moffertype);
                        list.setAdapter(madapter);
                        // The listener reads the final arrays captured from this reply, so each
                        // position maps to the offer at the same index.
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                // Offers valid for several categories let the user pick one first
                                if (moffertype[position].contains(",")) {
                                    // For example, categoryid 1,3 opens a chooser listing Prepaid
                                    // and DTH.
                                    getMultipleOfferIdVal(moffertype[position], mtitles[position]);
                                } else {
                                    navigateToActivity(moffertype[position], mtitles[position]);
                                }

                            }
                        });
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are ignored.
            }
        });

        // Access the RequestQueue through your singleton class.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, "get_number_property");
    }

    /**
     * Maps one category code to a screen: 1 prepaid, 2 postpaid, 3 DTH, 7 broadband, 8 landline
     * and 9 fees. Any other code, including 12, starts nothing. The offer code is passed as the
     * promo_code extra.
     */
    private void navigateToActivity(String offerType, String p_code) {
        if (offerType.equals("1")) {
            Intent pre_intent = new Intent(getActivity(), PrepaidRechargeActivity.class);
            pre_intent.putExtra("promo_code", p_code);
            startActivity(pre_intent);
        } else if (offerType.equals("2")) {
            Intent post_intent = new Intent(getActivity(), PostPaidRechargeActivity.class);
            post_intent.putExtra("promo_code", p_code);
            startActivity(post_intent);
        } else if (offerType.equals("3")) {
            Intent dth_intent = new Intent(getActivity(), DthRechargeActivity.class);
            dth_intent.putExtra("promo_code", p_code);
            startActivity(dth_intent);
        } else if (offerType.equals("7")) {
            Intent broadband_intent = new Intent(getActivity(), BroadBAndActivity.class);
            broadband_intent.putExtra("promo_code", p_code);
            startActivity(broadband_intent);

        } else if (offerType.equals("8")) {
            Intent landline_intent = new Intent(getActivity(), LandLineRechargeActivity.class);
            landline_intent.putExtra("promo_code", p_code);
            startActivity(landline_intent);

        } else if (offerType.equals("9")) {
            Intent fee_intent = new Intent(getActivity(), FeesRechargeActivity.class);
            fee_intent.putExtra("promo_code", p_code);
            startActivity(fee_intent);

        } else if (offerType.equals("12")) {
            // Wallet offers have no target screen.
        }
    }


    /**
     * Turns a comma-separated code string into single-choice category labels and shows them in a
     * dialog. Picking a label starts the matching screen with p_code as promo_code.
     */
    private void getMultipleOfferIdVal(String in_string, final String p_code) {

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_singlechoice);
        String[] mStrArr = getCategories(in_string);
        // Each piece is compared exactly, so codes other than 1, 2, 3, 7, 8, 9 and 12 add no row,
        // and a repeated code adds its label twice. If nothing matches, the dialog shows only its
        // title and cancel button.
        for (int i = 0; i < mStrArr.length; i++) {
            if (mStrArr[i].equals("1")) {
                arrayAdapter.add("Prepaid");
            }
            if (mStrArr[i].equals("2")) {
                arrayAdapter.add("Postpaid");
            }
            if (mStrArr[i].equals("3")) {
                arrayAdapter.add("DTH");
            }
            if (mStrArr[i].equals("7")) {
                arrayAdapter.add("Broadband");
            }
            if (mStrArr[i].equals("8")) {
                arrayAdapter.add("Landline");
            }
            if (mStrArr[i].equals("9")) {
                arrayAdapter.add("Fee");
            }
            if (mStrArr[i].equals("12")) {
                arrayAdapter.add("Wallet");
            }
        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
        builderSingle.setTitle("Select Category:");

        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The choice is resolved by label text, so these strings must stay identical to the labels
        // added above.
        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row in arrayAdapter.
                String strName = arrayAdapter.getItem(which);
                if (strName.equals("Prepaid")) {
                    Intent pre_intent = new Intent(getActivity(), PrepaidRechargeActivity.class);
                    pre_intent.putExtra("promo_code", p_code);
                    startActivity(pre_intent);
                } else if (strName.equals("Postpaid")) {
                    Intent post_intent = new Intent(getActivity(), PostPaidRechargeActivity.class);
                    post_intent.putExtra("promo_code", p_code);
                    startActivity(post_intent);
                } else if (strName.equals("DTH")) {
                    Intent dth_intent = new Intent(getActivity(), DthRechargeActivity.class);
                    dth_intent.putExtra("promo_code", p_code);
                    startActivity(dth_intent);
                } else if (strName.equals("Broadband")) {
                    Intent broadband_intent = new Intent(getActivity(), BroadBAndActivity.class);
                    broadband_intent.putExtra("promo_code", p_code);
                    startActivity(broadband_intent);
                } else if (strName.equals("Landline")) {
                    Intent landline_intent = new Intent(getActivity(), LandLineRechargeActivity.class);
                    landline_intent.putExtra("promo_code", p_code);
                    startActivity(landline_intent);

                } else if (strName.equals("Fee")) {
                    Intent fee_intent = new Intent(getActivity(), FeesRechargeActivity.class);
                    fee_intent.putExtra("promo_code", p_code);
                    startActivity(fee_intent);

                } else if (strName.equals("Wallet")) {
                    // Wallet offers have no target screen.
                }

            }
        });
        builderSingle.show();
    }

    /**
     * A comma has no special meaning in the regex that split takes. Trailing empty pieces are
     * dropped, so 1,3, yields the two codes 1 and 3.
     */
    private String[] getCategories(String input_str) {
        return input_str.split(",");
    }


}
