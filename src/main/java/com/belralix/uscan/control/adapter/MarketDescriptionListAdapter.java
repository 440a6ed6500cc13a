package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;

import java.util.List;

/**
 * The type Market description list adapter.
 *
 * This is list adapter implementation which configure a list view by a default way.
 */
public class MarketDescriptionListAdapter extends ArrayAdapter<String> {
    // Private class to collect all items of row view avoiding use the findViewById
    private class MarketViewHolder {
        /**
         * Caches the row's TextView so recycled rows skip findViewById.
         */
        public TextView textView;
    }

    /**
     * Instantiates a new Market description list adapter.
     * Initialize the list adapter
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param objects  the strings list
     */
    public MarketDescriptionListAdapter(Context context, int layoutId, List<String> objects) {
        // Accepts the strings as a list. The next constructor accepts an array.
        super(context, layoutId, objects);
    }

    /**
     * Instantiates a new Market description list adapter.
     * Initialize the list adapter
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param objects  the strings list
     */
    public MarketDescriptionListAdapter(Context context, int layoutId, String[] objects) {
        super(context, layoutId, objects);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // List rows and drop-down rows share the same layout and binding.
        return getListView(position, convertView, parent);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getListView(position, convertView, parent);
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
        MarketViewHolder viewHolder;
        String string = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_market_element, parent, false);
            viewHolder = new MarketViewHolder();
            // The holder is kept in the view's tag, and later calls with a recycled view read it
            // back.
            viewHolder.textView = (TextView) convertView.findViewById(R.id.list_item_market_element_textview);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MarketViewHolder) convertView.getTag();
        }

        assignViewHolderValues(viewHolder, string);
        return convertView;
    }

    /**
     * Assign View Holder values
     * This method get the final view to display and refresh it with the correct information
     *
     * @param viewHolder the viewHolder
     * @param text       the text
     */
    private void assignViewHolderValues(MarketViewHolder viewHolder, String text) {
        if (text != null) {
            viewHolder.textView.setText(text);
        } else {
            // A null item shows empty text, so a recycled row does not keep the previous item's
            // string.
            viewHolder.textView.setText("");
        }
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        // The rows are display only. This must agree with isEnabled, which returns false for every
        // position.
        return false;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        // No row can be clicked or selected.
        return false;
    }

}
