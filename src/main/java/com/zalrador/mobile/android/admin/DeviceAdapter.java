/*
 * Binds device rows: the parent adapter fills the fields and colours each row, then the row's
 * approve button gets its position as a String tag and a label chosen from that row's Approved
 * value. removeItem drops a row from the list it shares with the parent adapter and redraws.
 */
package com.zalrador.mobile.android.admin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;
import java.util.Map;

/**
 * The device rows: alternating colours, and an approve button that carries its row's position
 * as its tag and says what a tap on it does.
 */
public class DeviceAdapter extends DisclosureAdapter {

    private final List<? extends Map<String, ?>> data;

    public DeviceAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        Button approve = (Button) view.findViewById(R.id.ButtonApprove);
        // Rows are reused, so the tag and the label are set on every bind. The tag is text, e.g.
        // "2", so whatever reads it must parse it.
        approve.setTag(String.valueOf(position));
        // The same rule as DeviceActivity.approveClick
        if (String.valueOf(data.get(position).get("Approved")).toLowerCase().equals("false")) {
            // Any Approved value other than false, in any case, gives Unapprove. That includes a
            // missing value, which String.valueOf turns into "null".
            approve.setText("Approve");
        } else {
            approve.setText("Unapprove");
        }
        return view;
    }

    /**
     * Removes from the same list that was handed to super, then redraws. A position outside the
     * list makes the remove throw.
     */
    public void removeItem(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }
}
