package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.util.UScanImageLoader;

import java.util.List;

/**
 * The type Diagnostics IM monitors list adapter.
 *
 * This is list adapter implementation which configure a list view by a custom manner
 */
public class DiagnosticsIMMonitorsListAdapter extends ArrayAdapter<DiagnosticsItem> {
    // Private class to collect all items of row view avoiding use the findViewById
    private static class ViewHolder {
        TextView txtName;
        TextView txtDescription;
        ImageView imgStatusIcon;
    }

    // Status texts shown in the row
    private String mNotAvail;
    private String mComplete;
    private String mIncomplete;

    /**
     * Instantiates a new Diagnostics IM monitors list adapter.
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param objects  the objects
     */
    public DiagnosticsIMMonitorsListAdapter(Context context, int layoutId, List<DiagnosticsItem> objects) {
        super(context, layoutId, objects);

        // Get a string to display in the row view
        Resources res = context.getResources();
        mNotAvail = res.getString(R.string.SID_HEADER_NOT_AVAILABLE);
        mComplete = res.getString(R.string.SID_HEADER_COMPLETE);
        mIncomplete = res.getString(R.string.SID_HEADER_INCOMPLETE);
    }

    /**
     * Assign view holder values.
     *
     * This method get the final view to display and refresh it with the correct information
     * @param holder The holder of information
     * @param item The item with information
     */
    private void assignViewHolderValues(ViewHolder holder, DiagnosticsItem item) {
        // Defaults: the name uses primary_color_1 and the status reads "not available" unless a
        // known status below replaces them.
        int nameColor = R.color.primary_color_1;
        int descColor;
        int iconResource;
        String statusDescription = mNotAvail;

        // Get the correct icons based in complete status
        DiagnosticsItem.DiagnosticsStatus itemStatus = item.getStatus();
        // The description color depends on the brand. Incomplete and unavailable rows keep this
        // color, and Complete overrides it.
        if (AppConstants.SELECTEDBRAND == Brand.MACTOOLS)
            descColor = R.color.primary_color_11;
        else
            descColor = R.color.primary_color_2;
        if (itemStatus == DiagnosticsItem.DiagnosticsStatus.Incomplete) {
            iconResource = R.drawable.quickcheck_checkbox_incomplete;
            statusDescription = mIncomplete;
        } else if (itemStatus == DiagnosticsItem.DiagnosticsStatus.Complete) {
            iconResource = R.drawable.quickcheck_checkbox_complete;
            statusDescription = mComplete;
            descColor = R.color.primary_color_1;
        } else {
            iconResource = R.drawable.quickcheck_checkbox_na;
            nameColor = R.color.primary_color_2;
        }

        // Configure colors and text in all parts of the row
        Context context = holder.txtName.getContext();
        Resources styledResources = context.getResources();
        nameColor = styledResources.getColor(nameColor);
        descColor = styledResources.getColor(descColor);
        // Color, text and icon are all written on every call, because a recycled row still carries
        // the previous item's values.
        holder.txtName.setTextColor(nameColor);
        holder.txtDescription.setTextColor(descColor);
        holder.txtName.setText(item.getName());
        holder.txtDescription.setText(statusDescription);

        // Set the status icon
        UScanImageLoader.loadImageViewFromResource(holder.imgStatusIcon, iconResource);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets a holder stored in its tag. A recycled row reads back the holder that was
        // stored when it was inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_diagnostics_immonitors, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.text_diagonostics_immonitors_item_header);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.text_diagonostics_immonitors_item_subheader);
            viewHolder.imgStatusIcon = (ImageView) convertView.findViewById(R.id.image_diagonostics_immonitors_item);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The item must not be null, because assignViewHolderValues reads its status right away.
        DiagnosticsItem item = getItem(position);
        assignViewHolderValues(viewHolder, item);
        return convertView;
    }
}
