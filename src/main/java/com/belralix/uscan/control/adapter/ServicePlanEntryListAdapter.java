package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

/**
 * The type Service plan entry list adapter.
 *
 * Lists the services of one upcoming group in its detail panel: each service and how often it is
 * due.
 */
public class ServicePlanEntryListAdapter extends ArrayAdapter<ServicePlanEntry> {
    // Private class to collect all items of row view avoiding use the findViewById
    private static class ViewHolder {
        TextView txtTitle;
        TextView txtDue;
    }

    public ServicePlanEntryListAdapter(Context context, List<ServicePlanEntry> objects) {
        super(context, R.layout.list_item_service_upcoming, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_service_upcoming, parent, false);

            // The detail list shows text only.
            convertView.findViewById(R.id.service_item_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.service_item_description).setVisibility(View.GONE);

            viewHolder = new ViewHolder();
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.service_item_title);
            viewHolder.txtDue = (TextView) convertView.findViewById(R.id.service_item_due);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ServicePlanEntry entry = getItem(position);
        viewHolder.txtTitle.setText(StringUtils.getServiceDescription(getContext(), entry));
        viewHolder.txtDue.setText(StringUtils.formatServiceFrequencyText(getContext(), entry));

        return convertView;
    }
}
