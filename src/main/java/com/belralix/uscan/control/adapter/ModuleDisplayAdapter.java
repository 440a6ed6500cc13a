package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ModuleDisplayConfig;

import java.util.List;

/**
 * The type Module display adapter.
 *
 * Lists the modules a data stream can be opened on, by name.
 */
public class ModuleDisplayAdapter extends ArrayAdapter<ModuleDisplayConfig> {
    private int mLayoutId;

    /**
     * Instantiates a new Module display adapter.
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param objects  the module configurations
     */
    public ModuleDisplayAdapter(Context context, int layoutId, List<ModuleDisplayConfig> objects) {
        super(context, layoutId, objects);
        mLayoutId = layoutId;
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
        }

        TextView txtName = (TextView) convertView.findViewById(R.id.list_item_global_address_text);
        txtName.setText(getItem(position).getModuleName());
        return convertView;
    }
}
