package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ServiceRecordGroup;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

/**
 * The type Service record group list adapter.
 *
 * One row per group of completed services: what was done, when, and at what mileage. The rows
 * take their own clicks and hand the group to the callbacks.
 */
public class ServiceRecordGroupListAdapter extends ArrayAdapter<ServiceRecordGroup> {

    /**
     * Receives the taps on a row.
     */
    public interface Callbacks {
        void serviceRecordGroupClicked(ServiceRecordGroup group);
    }

    // Private class to collect all items of row view avoiding use the findViewById
    private static class ViewHolder {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtDue;
        TextView txtDescription;
    }

    private Callbacks mCallbacks;

    public ServiceRecordGroupListAdapter(Context context, List<ServiceRecordGroup> objects, Callbacks callbacks) {
        super(context, R.layout.list_item_service_completed, objects);
        mCallbacks = callbacks;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_service_completed, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.service_item_icon);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.service_item_title);
            viewHolder.txtDue = (TextView) convertView.findViewById(R.id.service_item_due);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.service_item_description);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ServiceRecordGroup group = getItem(position);

        viewHolder.imgIcon.setImageResource(group.getIcon());
        viewHolder.txtTitle.setText(group.getDescription(getContext().getResources()));
        viewHolder.txtDue.setText(StringUtils.formatServiceDate(group.getDate()));
        viewHolder.txtDescription.setText(String.format(getContext().getString(R.string.service_performed_at),
                StringUtils.formatMileage(group.get(0).getMileage())));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.serviceRecordGroupClicked(group);
            }
        });

        return convertView;
    }
}
