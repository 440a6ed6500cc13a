package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;

/**
 * One key figure of the plot screen: a description, a value and its units. The texts may be set
 * before the view exists; they are kept and shown once it is created.
 */
public class PlotKPIFragment extends Fragment {

    private String mDescription;
    private String mValue;
    private String mUnits;

    private TextView mDescriptionText;
    private TextView mValueText;
    private TextView mUnitsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plot_kpi, container, false);
        mDescriptionText = (TextView) view.findViewById(R.id.text_plot_kpi_description);
        mValueText = (TextView) view.findViewById(R.id.text_plot_kpi_value);
        mUnitsText = (TextView) view.findViewById(R.id.text_plot_kpi_units);
        showText(mDescriptionText, mDescription);
        showText(mValueText, mValue);
        showText(mUnitsText, mUnits);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDescriptionText = null;
        mValueText = null;
        mUnitsText = null;
    }

    public void setKPIDescription(String description) {
        mDescription = description;
        showText(mDescriptionText, description);
    }

    public void setKPIValue(String value) {
        mValue = value;
        showText(mValueText, value);
    }

    public void setKPIUnits(String units) {
        mUnits = units;
        showText(mUnitsText, units);
    }

    /**
     * An empty text hides its view, so a header without units takes no room.
     */
    private static void showText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
