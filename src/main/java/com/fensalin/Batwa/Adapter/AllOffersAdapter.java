/*
 * Fills one ListView row per offer from four parallel arrays indexed by position: title, image
 * URL, expiry and offer id. The offer id is either a single code or a comma-separated list of
 * codes. It is mapped to type labels such as Prepaid or DTH and shown with the validity. Each
 * row's image is downloaded on a background task and set once the download ends. The titles array
 * backs the ArrayAdapter, so its length sets the row count, and the other arrays must be at least
 * that long.
 */
package com.fensalin.Batwa.Adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensalin.Batwa.R;

import java.io.InputStream;
import java.net.URL;

public class AllOffersAdapter extends ArrayAdapter<String> {

    private final Activity context;
    private final String[] title;
    private final  String[] image;
    private final String[] mexpiry;
    private final String[] mofferid;


    public AllOffersAdapter(Activity context,
                            String[] m_title,String[] imageId,String[] expiry,String[] offerid) {
        // m_title becomes the adapter's backing list, so the item count comes from it.
        super(context, R.layout.offer_list_row, m_title);
        this.context = context;
        this.title = m_title;
        this.image = imageId;
        this.mexpiry = expiry;
        this.mofferid = offerid;



    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call and the recycled view argument is ignored, so
        // every call also starts a new image download.
        View rowView = inflater.inflate(R.layout.offer_list_row, null, true);
        TextView txtTitle = (TextView) rowView.findViewById(R.id.offer_list_row_title);
        TextView txtOfferDetails = (TextView) rowView.findViewById(R.id.offer_details);

        // A comma means several codes. A single code goes through the equals chain below, and any
        // code it does not know falls to the last branch, which shows only the validity.
        if(mofferid[position].contains(","))
        {
            String offersList= getMultipleOfferIdVal(mofferid[position]);
            // Drops the ", " that follows the last label; "1,3" builds "Prepaid, DTH, " and shows
            // "Prepaid, DTH". A list of unknown ids only, like an unknown single id, shows only
            // the validity.
            if(offersList.isEmpty())
                txtOfferDetails.setText("Validity: "+mexpiry[position]);
            else
                txtOfferDetails.setText("Type: "+offersList.substring(0,offersList.length() - 2)+" Validity: "+mexpiry[position]);
        }
        else if(mofferid[position].equals("1")){
            txtOfferDetails.setText("Type: "+"Prepaid "+"Validity: "+mexpiry[position]);}
        else if(mofferid[position].equals("2")){
            txtOfferDetails.setText("Type: "+"Postpaid "+"Validity: "+mexpiry[position]);}

        else if(mofferid[position].equals("3")){
            txtOfferDetails.setText("Type: "+"DTH "+"Validity: "+mexpiry[position]);}
        else if(mofferid[position].equals("7")){
            txtOfferDetails.setText("Type: "+"Broadband "+"Validity: "+mexpiry[position]);}
        else if(mofferid[position].equals("8")){
            txtOfferDetails.setText("Type: "+"Landline "+"Validity: "+mexpiry[position]);}
        else if(mofferid[position].equals("9")){
            txtOfferDetails.setText("Type: "+"Fee "+"Validity: "+mexpiry[position]);}
        else if (mofferid[position].equals("12")){
            txtOfferDetails.setText("Type: "+"Wallet "+"Validity: "+mexpiry[position]);}
                else
            txtOfferDetails.setText("Validity: "+mexpiry[position]);

        txtTitle.setText(title[position]);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.offer_list_row_img);
        // The task keeps this row's ImageView and sets the bitmap when the download finishes.
        new DownloadImageTask(imageView).execute(image[position]);


        return rowView;
    }


    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                // decodeStream returns null for data it cannot decode, and any exception also
                // leaves the result null.
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; a null result clears the image.
            bmImage.setImageBitmap(result);
        }
    }

    /**
     * Appends a label followed by ", " for each known code, in input order, and skips unknown
     * codes. For example, "2,9" gives "Postpaid, Fee, ", and the caller trims the trailing
     * separator.
     */
    private String getMultipleOfferIdVal(String in_string)
    {
       String opt_txt="";

        String[] mStrArr=getCategories(in_string);
        for (int i=0;i<mStrArr.length;i++){
            if(mStrArr[i].equals("1"))
                opt_txt=opt_txt+"Prepaid"+", ";
            if(mStrArr[i].equals("8"))
                opt_txt=opt_txt+"Landline"+", ";
            if(mStrArr[i].equals("7"))
                opt_txt=opt_txt+"Broadband"+", ";
            if(mStrArr[i].equals("3"))
                opt_txt=opt_txt+"DTH"+", ";
            if(mStrArr[i].equals("2"))
                opt_txt=opt_txt+"Postpaid"+", ";
            if(mStrArr[i].equals("12"))
                opt_txt=opt_txt+"Wallet"+", ";
            if(mStrArr[i].equals("9"))
                opt_txt=opt_txt+"Fee"+", ";
        }

       return opt_txt;
    }

    private String[] getCategories(String input_str)
    {
        // Spaces are kept, so " 3" does not equal "3". Trailing empty pieces are dropped, so
        // "1,3," gives ["1","3"].
        return input_str.split(",");
    }
}
