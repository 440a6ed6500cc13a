package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.SettingsItem;

import java.util.List;

/**
 * The type Settings list adapter.
 *
 * This is list adapter implementation which configure a list view by a default manner
 */
public class SettingsListAdapter extends ArrayAdapter<SettingsItem> {
    // Private class to collect all items of row view avoiding use the findViewById
    private class SettingsViewHolder {
        /**
         * A single row layout holds both a section header and a plain item. Visibility decides
         * which one shows.
         */
        public TextView textView;
        public View headerContainer;
        public TextView headerText;
    }

    /**
     * Instantiates a new Settings list adapter.
     * Initialize the list adapter
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param objects  the objects
     */
    public SettingsListAdapter(Context context, int layoutId, List<SettingsItem> objects) {
        super(context, layoutId, objects);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getListView(position, convertView, parent);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getListView(position, convertView, parent);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Header rows are disabled, so not every item is enabled. This must agree with isEnabled.
        return false;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        SettingsItem item = getItem(position);
        // Header rows cannot be clicked. Every other row can.
        return !item.isHeader();
    }

    /**
     * Gets the list view per each row with all details
     *
     * @param position    the position
     * @param convertView the convert view
     * @param parent      the parent
     * @return the list view with all item details
     */
    private View getListView(int position, View convertView, ViewGroup parent) {
        SettingsViewHolder viewHolder;
        SettingsItem settingsItem = getItem(position);
        if (convertView == null) {
            // Both kinds of item use one layout, so a recycled view may have last shown either
            // kind.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_settings, parent, false);

            viewHolder = new SettingsViewHolder();
            viewHolder.headerContainer = convertView.findViewById(R.id.list_item_settings_section_header_container);
            viewHolder.headerText = (TextView) convertView.findViewById(R.id.list_item_settings_section_header_text);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.list_item_settings_item_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SettingsViewHolder) convertView.getTag();
        }

        assignViewHolderValues(viewHolder, settingsItem);

        return convertView;
    }

    /**
     * Assign view holder values
     * This method get the final view to display and refresh it with the correct information
     *
     * @param viewHolder   the item holder of information
     * @param settingsItem the settings item
     */
    private void assignViewHolderValues(SettingsViewHolder viewHolder, SettingsItem settingsItem) {
        if (settingsItem != null) {
            if (settingsItem.isHeader()) {
                // Both visibilities are set on every call, because the recycled view may have been
                // showing the other kind.
                viewHolder.headerContainer.setVisibility(View.VISIBLE);
                viewHolder.textView.setVisibility(View.GONE);
                viewHolder.headerText.setText(settingsItem.getDisplayString());
            } else {
                viewHolder.headerContainer.setVisibility(View.GONE);
                viewHolder.textView.setVisibility(View.VISIBLE);
                viewHolder.textView.setText(settingsItem.getDisplayString());
            }
        } else {
            // A null item hides both parts and leaves the row empty. The header text is not
            // cleared, but its container is hidden.
            viewHolder.headerContainer.setVisibility(View.GONE);
            viewHolder.textView.setVisibility(View.GONE);
        }
    }
}
