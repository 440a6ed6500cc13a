package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.AnimationListImageView;

import java.util.List;

/**
 * The type Activity log list adapter.
 *
 * One row per log entry: its icon (an animation or a plain icon, by the entry's drawable type),
 * the name of what was scanned, the result description and when it was scanned.
 */
public class ActivityLogListAdapter extends ArrayAdapter<ActivityLogEntry> {
    // Private class to collect all items of row view avoiding use the findViewById
    private static class ViewHolder {
        AnimationListImageView imgIcon;
        TextView txtName;
        TextView txtDescription;
        TextView txtScanDisplay;
    }

    private int mLayoutId;

    /**
     * Instantiates a new Activity log list adapter.
     *
     * @param context  the context
     * @param layoutId the row layout id
     * @param objects  the log entries
     */
    public ActivityLogListAdapter(Context context, int layoutId, List<ActivityLogEntry> objects) {
        super(context, layoutId, objects);
        mLayoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (AnimationListImageView) convertView.findViewById(R.id.image_activity_log_item_icon);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.text_activity_log_item_name);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.text_activity_log_item_description);
            viewHolder.txtScanDisplay = (TextView) convertView.findViewById(R.id.text_activity_log_item_scandisplay);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        assignViewHolderValues(viewHolder, getItem(position));
        return convertView;
    }

    private void assignViewHolderValues(ViewHolder holder, ActivityLogEntry entry) {
        // The name is the description the scan was started with (Quick Check, the module name).
        holder.txtName.setText(entry.getDiagnosticsItem() != null ? entry.getDiagnosticsItem().getName() : "");
        holder.txtDescription.setText(entry.getDescription());
        holder.txtScanDisplay.setText(entry.getScanDisplayString());

        String drawableName = entry.getDrawableResourceName();
        if (drawableName == null || drawableName.length() == 0) {
            UScanImageLoader.loadImageViewFromResource(holder.imgIcon, R.drawable.placeholder_activity_log_icon);
        } else if (entry.getDrawableType() == ActivityLogEntry.DrawableType.Animation) {
            UScanImageLoader.loadAnimationResourceFromPath(holder.imgIcon, drawableName, null);
        } else {
            UScanImageLoader.loadImageResourceFromPath(holder.imgIcon, drawableName);
        }
    }
}
