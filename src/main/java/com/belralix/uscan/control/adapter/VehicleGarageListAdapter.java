/*
 * Binds each Vehicle to a row of the layout given to the constructor: a year-and-make line, the
 * vehicle's toString text, the make's logo, and the last scan's text and icon when the vehicle has
 * a log entry. No holder is kept, so views are looked up by id on every bind, and the layout must
 * contain every id used here. The loader for the scan icon is chosen from the entry's drawable
 * name and drawable type.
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
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.AnimationListImageView;

import java.util.List;

/**
 * Rows of the garage: the make's logo, the year and make, the vehicle's name and when it was last
 * scanned.
 */
public class VehicleGarageListAdapter extends ArrayAdapter<Vehicle> {
    private int layoutId;

    public VehicleGarageListAdapter(Context context, int layoutId, List<Vehicle> objects) {
        super(context, layoutId, objects);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the list has no view to recycle; a recycled row is rebound in
            // full below.
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }

        Vehicle vehicle = getItem(position);

        TextView yearMake = (TextView) convertView.findViewById(R.id.list_item_vehicle_garage_year_make_field);
        yearMake.setText(UScanConvert.leoYearToTwoDigitYearDisplay(getContext().getResources(), vehicle.getYear(), vehicle.getMake()));

        // The nickname, or the year, make and model when there is none.
        TextView modelSpecs = (TextView) convertView.findViewById(R.id.list_item_vehicle_garage_model_specs_field);
        modelSpecs.setText(vehicle.toString());

        ImageView logo = (ImageView) convertView.findViewById(R.id.list_item_vehicle_garage_make_logo_image);
        UScanImageLoader.loadManufacturerIconFromResource(logo, vehicle.getMake());

        // The last scan's result icon and time; a vehicle never scanned shows neither.
        TextView lastScan = (TextView) convertView.findViewById(R.id.list_item_vehicle_garage_last_scan_field);
        AnimationListImageView lastScanIcon = (AnimationListImageView) convertView.findViewById(R.id.list_item_vehicle_garage_last_scan_icon);
        ActivityLogEntry lastEntry = vehicle.getLastLogEntry();
        if (lastEntry != null) {
            lastScan.setText(lastEntry.getScanDisplayString());
            lastScan.setVisibility(View.VISIBLE);
            lastScanIcon.setVisibility(View.VISIBLE);

            String drawableName = lastEntry.getDrawableResourceName();
            // A null or empty name falls back to the placeholder drawable; otherwise an Animation
            // type goes to the animation loader and any other type to the still-image loader, both
            // given the name as a path.
            if (drawableName == null || drawableName.length() == 0) {
                UScanImageLoader.loadImageViewFromResource(lastScanIcon, R.drawable.placeholder_activity_log_icon);
            } else if (lastEntry.getDrawableType() == ActivityLogEntry.DrawableType.Animation) {
                UScanImageLoader.loadAnimationResourceFromPath(lastScanIcon, drawableName, null);
            } else {
                UScanImageLoader.loadImageResourceFromPath(lastScanIcon, drawableName);
            }
        } else {
            // Both views are hidden here, and shown in the other branch, because a recycled row
            // may come from a vehicle that was scanned.
            lastScan.setVisibility(View.GONE);
            lastScanIcon.setVisibility(View.GONE);
        }

        return convertView;
    }
}
