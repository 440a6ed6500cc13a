package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;

import java.util.List;

/**
 * The type Diagnostics root list adapter.
 *
 * Shows each entry of the diagnostics menu with its name and, when it has one, its description.
 */
public class DiagnosticsRootListAdapter extends ArrayAdapter<DiagnosticsItem> {
    // Private class to collect all items of row view avoiding use the findViewById
    private static class ViewHolder {
        TextView txtName;
        TextView txtDescription;
    }

    private int mLayoutId;

    /**
     * Instantiates a new Diagnostics root list adapter.
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param objects  the objects
     */
    public DiagnosticsRootListAdapter(Context context, int layoutId, List<DiagnosticsItem> objects) {
        super(context, layoutId, objects);
        mLayoutId = layoutId;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.text_diagnostics_root_item_name);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.text_diagnostics_root_item_description);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DiagnosticsItem item = getItem(position);
        String description = item.getShortDescription();

        viewHolder.txtName.setText(item.getName());
        // An entry without a description shows its name alone.
        if (description == null || description.length() == 0) {
            viewHolder.txtDescription.setVisibility(View.GONE);
        } else {
            viewHolder.txtDescription.setText(description);
            viewHolder.txtDescription.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
