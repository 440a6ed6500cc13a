package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.ArrayList;
import java.util.List;

/**
 * Checklist of a module's sensors for the user's own sensor set. Check i belongs to the sensor at
 * index i and is stored at once in the preferences (setCustomListCheck), where the OK button of
 * the data stream screen reads it. The caller sets the check count before building the adapter.
 * Each row is a CheckBox (list_custom_item_datastream).
 */
public class GlobalCustomAddressListAdapter extends ArrayAdapter<DiagnosticsItemPID> {

    private SharedPreferencesStore prefsStore;
    private ArrayList<Boolean> checks;

    public GlobalCustomAddressListAdapter(Context context, int layoutId, List<DiagnosticsItemPID> objects,
                                          SharedPreferencesStore prefsStore) {
        super(context, layoutId, objects);
        this.prefsStore = prefsStore;
        this.checks = prefsStore.getCustomListCheck();
        while (checks.size() < objects.size()) {
            checks.add(false);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox row = (CheckBox) convertView;
        if (row == null) {
            row = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.list_custom_item_datastream, parent, false);
        }
        row.setText(getItem(position).getLongName());
        row.setChecked(checks.get(position));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checks.set(position, ((CheckBox) v).isChecked());
                prefsStore.setCustomListCheck(checks);
            }
        });
        return row;
    }
}
