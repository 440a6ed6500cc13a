/*
 * Adapts a list of upcoming service groups into rows of the list_item_service_upcoming layout,
 * each with the group's icon, description and next-due text, plus a comma-separated list of its
 * services when the group allows item grouping. Each row is coloured through
 * ServiceFragment.setViewColorsBasedOnStatus by the group's status. The row's click and long-click
 * listeners pass that group to the Callbacks given to the constructor. getDueCount counts the
 * groups whose status is not Normal.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.ServiceFragment;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

/**
 * The type Service plan group list adapter.
 *
 * One row per upcoming service group, coloured by its status. The rows take their own clicks and
 * long clicks and hand the group to the callbacks.
 */
public class ServicePlanGroupListAdapter extends ArrayAdapter<ServicePlanGroup> {

    /**
     * Receives the taps on a row.
     */
    public interface Callbacks {
        void servicePlanGroupClicked(ServicePlanGroup group);
        void servicePlanGroupLongClicked(ServicePlanGroup group);
    }

    // Private class to collect all items of row view avoiding use the findViewById
    private static class ViewHolder {
        ImageView imgIcon;
        TextView txtTitle;
        TextView txtDue;
        TextView txtDescription;
    }

    /**
     * Called from every row's listeners without a null check, so it must be set whenever rows can
     * be tapped.
     */
    private Callbacks mCallbacks;

    public ServicePlanGroupListAdapter(Context context, List<ServicePlanGroup> objects, Callbacks callbacks) {
        super(context, R.layout.list_item_service_upcoming, objects);
        mCallbacks = callbacks;
    }

    /**
     * @return the number of groups that are due or overdue
     */
    public int getDueCount() {
        int count = 0;
        // Any status other than Normal counts, so for three groups where only the second is not
        // Normal the result is 1.
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getStatus() != ServicePlanEntry.Status.Normal)
                count++;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so the view lookups below run
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_service_upcoming, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.imgIcon = (ImageView) convertView.findViewById(R.id.service_item_icon);
            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.service_item_title);
            viewHolder.txtDue = (TextView) convertView.findViewById(R.id.service_item_due);
            viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.service_item_description);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ServicePlanGroup group = getItem(position);
        Context context = getContext();

        viewHolder.imgIcon.setImageResource(group.getIcon());
        viewHolder.txtTitle.setText(group.getDescription());
        viewHolder.txtDue.setText(StringUtils.formatServiceNextDueText(context, group));

        // A group of several services lists them under its title.
        if (group.allowItemGrouping()) {
            StringBuilder items = new StringBuilder();
            for (ServicePlanEntry entry : group.getEntries()) {
                // The separator goes before every entry but the first, so entries A, B and C give
                // "A, B, C".
                if (items.length() > 0)
                    items.append(", ");
                items.append(StringUtils.getServiceDescription(context, entry));
            }
            viewHolder.txtDescription.setText(items.toString());
            viewHolder.txtDescription.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled row may still show the service list of the
            // group it showed before.
            viewHolder.txtDescription.setVisibility(View.GONE);
        }

        ServiceFragment.setViewColorsBasedOnStatus(context, group.getStatus(), R.drawable.selector_service_normal,
                convertView, viewHolder.txtTitle, viewHolder.txtDue);

        // Listeners are set again on each bind and capture this position's group, so a recycled
        // row reports the group it now shows rather than its earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallbacks.servicePlanGroupClicked(group);
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mCallbacks.servicePlanGroupLongClicked(group);
                // Returning true consumes the long press, so the click listener does not also fire
                // for it.
                return true;
            }
        });

        return convertView;
    }
}
