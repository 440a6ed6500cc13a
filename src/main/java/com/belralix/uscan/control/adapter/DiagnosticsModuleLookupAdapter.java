package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.util.UScanImageLoader;

import java.util.List;

/**
 * The type Diagnostics module lookup adapter.
 *
 * Shows a vehicle module with its icon. A row with no module, such as "Discovering modules", shows
 * its progress message while it has one, otherwise its name, and no icon.
 */
public class DiagnosticsModuleLookupAdapter extends ArrayAdapter<DiagnosticsItem> {
    // Private class to collect all items of row view avoiding use the findViewById
    private static class ViewHolder {
        TextView txtName;
        ImageView imgIcon;
    }

    private int mLayoutId;

    /**
     * Instantiates a new Diagnostics module lookup adapter.
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param objects  the objects
     */
    public DiagnosticsModuleLookupAdapter(Context context, int layoutId, List<DiagnosticsItem> objects) {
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
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.text_diagonostics_codelist_item);
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.image_diagonostics_codelist_item_icon);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DiagnosticsItem item = getItem(position);
        DiagnosticsModule module = item.getModule();
        String progressMessage = item.getProgressMessage();

        viewHolder.txtName.setText(progressMessage != null ? progressMessage : item.getName());
        if (module != null && module.getIconResourceId() > 0) {
            UScanImageLoader.loadImageViewFromResource(viewHolder.imgIcon, module.getIconResourceId());
            viewHolder.imgIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
