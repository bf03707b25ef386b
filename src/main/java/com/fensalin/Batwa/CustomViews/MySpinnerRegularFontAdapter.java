package com.fensalin.Batwa.CustomViews;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The adapter of the app's spinners: one line of text a row.
 */
public class MySpinnerRegularFontAdapter extends ArrayAdapter<String> {

    public MySpinnerRegularFontAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
    }
}
