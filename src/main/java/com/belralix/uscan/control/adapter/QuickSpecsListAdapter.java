/*
 * Fills a list with one row per name/value pair, showing each name and value in its own TextView
 * of the given row layout. A row the list hands back is reused, and both text views are looked up
 * again on every call.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Rows of a vehicle's quick specs: the name of each spec beside its value.
 */
public class QuickSpecsListAdapter extends ArrayAdapter<BasicNameValuePair> {
    /**
     * This layout must contain text_quick_spec_item_name and text_quick_spec_item_value.
     */
    private int layoutId;

    public QuickSpecsListAdapter(Context context, int layoutId, List<BasicNameValuePair> objects) {
        super(context, layoutId, objects);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has the layout, so only a null convertView is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }

        BasicNameValuePair spec = getItem(position);
        ((TextView) convertView.findViewById(R.id.text_quick_spec_item_name)).setText(spec.getName());
        ((TextView) convertView.findViewById(R.id.text_quick_spec_item_value)).setText(spec.getValue());

        return convertView;
    }
}
