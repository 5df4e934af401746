/*
 * Gives each row of a SimpleAdapter list a background colour that Utility.rowColor picks from the
 * row's position.
 */
package com.zalrador.mobile.android.admin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * A SimpleAdapter whose rows take alternating colours.
 */
public class DisclosureAdapter extends SimpleAdapter {

    public DisclosureAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Set on every bind because a recycled row would otherwise keep the colour of its previous
        // position.
        view.setBackgroundColor(Utility.rowColor(position));
        return view;
    }
}
