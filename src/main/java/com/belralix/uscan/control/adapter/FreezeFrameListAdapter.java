package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItemPID;

import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * The type Freeze frame list adapter.
 *
 * Shows each freeze frame PID with its long name, its short name and its value in the units the
 * user chose; the short name and value are the PID's display pair.
 */
public class FreezeFrameListAdapter extends ArrayAdapter<DiagnosticsItemPID> {
    // Private class to collect all items of row view avoiding use the findViewById
    private static class ViewHolder {
        TextView txtLongName;
        TextView txtShortName;
        TextView txtValue;
    }

    private int mLayoutId;

    /**
     * Instantiates a new Freeze frame list adapter.
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param objects  the freeze frame PIDs
     */
    public FreezeFrameListAdapter(Context context, int layoutId, ArrayList<DiagnosticsItemPID> objects) {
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
            viewHolder.txtLongName = (TextView) convertView.findViewById(R.id.text_freeze_frame_item_long_name);
            viewHolder.txtShortName = (TextView) convertView.findViewById(R.id.text_freeze_frame_item_short_name);
            viewHolder.txtValue = (TextView) convertView.findViewById(R.id.text_freeze_frame_item_value);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DiagnosticsItemPID pid = getItem(position);
        BasicNameValuePair display = pid.getPIDDisplay();

        viewHolder.txtLongName.setText(pid.getLongName());
        viewHolder.txtShortName.setText(display != null ? display.getName() : pid.getShortName());
        viewHolder.txtValue.setText(display != null ? display.getValue() : "");
        return convertView;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        // Freeze frame rows are display only.
        return false;
    }
}
