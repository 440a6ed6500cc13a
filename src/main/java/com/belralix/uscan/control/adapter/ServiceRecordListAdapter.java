package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ServiceRecord;

import java.util.List;

/**
 * The type Service record list adapter.
 *
 * Lists the services of one completed group in its detail panel.
 */
public class ServiceRecordListAdapter extends ArrayAdapter<ServiceRecord> {
    // Private class to collect all items of row view avoiding use the findViewById
    private static class ViewHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }

    public ServiceRecordListAdapter(Context context, List<ServiceRecord> objects) {
        super(context, R.layout.list_item_service_completed, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_service_completed, parent, false);

            // Date and mileage are the group's, shown above the list.
            convertView.findViewById(R.id.service_item_due).setVisibility(View.GONE);
            convertView.findViewById(R.id.service_item_description).setVisibility(View.GONE);

            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.service_item_icon);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.service_item_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ServiceRecord record = getItem(position);
        viewHolder.imgIcon.setImageResource(record.getIcon());
        viewHolder.txtTitle.setText(record.getDescription(getContext().getResources()));

        return convertView;
    }
}
