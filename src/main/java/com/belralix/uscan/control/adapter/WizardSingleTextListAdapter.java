/*
 * Binds each SimpleLeoValue to a row of the layout given to the constructor, setting only its
 * value text, so the layout must contain text_add_wizard_item_value.
 */
package com.belralix.uscan.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belralix.uscan.R;

import java.util.List;

/**
 * Rows of a wizard list page that show one value each.
 */
public class WizardSingleTextListAdapter extends ArrayAdapter<WizardSingleTextListAdapter.SimpleLeoValue> {

    /**
     * A value of a query step with its index in the step's list.
     */
    public static class SimpleLeoValue {
        private String value;
        /**
         * Kept with the value but never shown in the row; getLeoIndex returns it to whoever reads
         * the selected item.
         */
        private int leoIndex;

        public SimpleLeoValue(String value, int leoIndex) {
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

    public WizardSingleTextListAdapter(Context context, int layoutId, List<SimpleLeoValue> objects) {
        super(context, layoutId, objects);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated only when none is recycled, and the text is set on every bind, so
            // a recycled row shows its new item.
            convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        }

        TextView valueView = (TextView) convertView.findViewById(R.id.text_add_wizard_item_value);
        valueView.setText(getItem(position).getValue());

        return convertView;
    }
}
