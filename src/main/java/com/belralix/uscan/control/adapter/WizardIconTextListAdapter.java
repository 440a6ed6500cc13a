package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanImageLoader;

import java.util.List;

/**
 * Rows of a wizard list page that show a make's logo beside its name.
 */
public class WizardIconTextListAdapter extends ArrayAdapter<WizardIconTextListAdapter.IconLeoValue> {

    /**
     * A make of a query step with its index in the step's list. The logo is the drawable named
     * after the make.
     */
    public static class IconLeoValue {
        private String value;
        private int leoIndex;

        public IconLeoValue(String value, int leoIndex) {
            this.value = value;
            this.leoIndex = leoIndex;
        }

        public String getValue() {
            return value;
        }

        public int getLeoIndex() {
            return leoIndex;
        }
    }

    private int layoutId;

    public WizardIconTextListAdapter(Context context, int layoutId, List<IconLeoValue> objects) {
        super(context, layoutId, objects);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }

        IconLeoValue item = getItem(position);
        TextView valueView = (TextView) convertView.findViewById(R.id.text_add_wizard_item_value);
        valueView.setText(item.getValue());

        ImageView iconView = (ImageView) convertView.findViewById(R.id.image_add_wizard_item_icon);
        UScanImageLoader.loadManufacturerIconFromResource(iconView, item.getValue());

        return convertView;
    }
}
