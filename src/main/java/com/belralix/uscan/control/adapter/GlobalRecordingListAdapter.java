package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.belralix.uscan.R;

import java.util.ArrayList;

/**
 * Lists the names of the saved data stream recordings.
 */
public class GlobalRecordingListAdapter extends ArrayAdapter<String> {

    public GlobalRecordingListAdapter(Context context, int layoutId, ArrayList<String> recordingNames) {
        super(context, layoutId, R.id.list_item_global_address_text, recordingNames);
    }

    /**
     * Replaces the listed names, e.g. after a recording was deleted.
     */
    public void setNewDataOnAdapter(ArrayList<String> recordingNames) {
        ArrayList<String> names = new ArrayList<String>(recordingNames);
        setNotifyOnChange(false);
        clear();
        addAll(names);
        notifyDataSetChanged();
    }
}
