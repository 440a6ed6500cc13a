/*
 * Builds one page of the data stream as a grid: onCreateView adds rows of equal height to the
 * host, each holding a number of cells of equal width, and binds the cell at index r * columns + c
 * to that entry of cellEntries. Cells past the end of the list are made invisible. The setters
 * must run before the view is created, because onCreateView reads rows, columns, the entries and
 * the units preference only then. Taps on the page and on cells call gridTapped, and taps on a
 * graph icon call graphSelected with the cell index.
 */
package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the data stream: a grid of rows x columns cells, each showing a sensor's name and its
 * value in the user's system of units. Analog sensors show value and units, the others their value
 * text. A graphable sensor's cell has a graph icon; tapping it reports the cell's index within
 * this page (row by row, 0 to rows * columns - 1).
 */
public class DataStreamGridHostFragment extends Fragment {

    /**
     * Receives the taps on a grid page.
     */
    public interface DataStreamGridListener {
        void graphSelected(DataStreamGridHostFragment gridHostFragment, int row);

        void gridTapped(DataStreamGridHostFragment gridHostFragment);
    }

    /**
     * Shown in place of a null or empty value string.
     */
    private static final String NO_VALUE = "--";

    private SharedPreferencesStore prefsStore;
    private int rows;
    private int columns;
    private DataStreamGridListener listener;
    private List<DiagnosticsItemPID> cellEntries = new ArrayList<DiagnosticsItemPID>();

    public void setPrefsStore(SharedPreferencesStore prefsStore) {
        this.prefsStore = prefsStore;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setDataStreamGridListener(DataStreamGridListener listener) {
        this.listener = listener;
    }

    public void setCellEntries(List<DiagnosticsItemPID> cellEntries) {
        this.cellEntries = cellEntries;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_datastream_grid_content, container, false);
        LinearLayout host = (LinearLayout) view.findViewById(R.id.fragment_datastream_grid_content_host);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.gridTapped(DataStreamGridHostFragment.this);
                }
            }
        });

        // English units are used when no preference store has been set.
        boolean english = prefsStore == null || prefsStore.getSystemOfUnits() == LeoConversionUnits.ENGLISH;
        for (int r = 0; r < rows; r++) {
            LinearLayout rowLayout = new LinearLayout(getActivity());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Height 0 with weight 1 gives every row an equal share of the page height; the cells
            // below do the same with width.
            host.addView(rowLayout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            for (int c = 0; c < columns; c++) {
                // Row-major index: with 3 columns, row 1 column 2 is cell 5.
                int cellIndex = r * columns + c;
                View cell = inflater.inflate(R.layout.list_item_datastream, rowLayout, false);
                rowLayout.addView(cell, new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
                if (cellEntries != null && cellIndex < cellEntries.size()) {
                    bindCell(cell, cellEntries.get(cellIndex), cellIndex, english);
                } else {
                    // INVISIBLE rather than GONE keeps the empty cell's space, so a part-filled
                    // last row keeps the grid's column widths.
                    cell.setVisibility(View.INVISIBLE);
                }
            }
        }
        return view;
    }

    private void bindCell(View cell, DiagnosticsItemPID pid, final int cellIndex, boolean english) {
        TextView label = (TextView) cell.findViewById(R.id.list_item_datastream_label);
        View analogContainer = cell.findViewById(R.id.list_item_datastream_analog_container);
        TextView analogValue = (TextView) cell.findViewById(R.id.list_item_datastream_analog_value);
        TextView analogUnit = (TextView) cell.findViewById(R.id.list_item_datastream_analog_unit);
        TextView stringValue = (TextView) cell.findViewById(R.id.list_item_datastream_string_value);
        View graphContainer = cell.findViewById(R.id.list_item_datastream_graph_container);

        label.setText(pid.getLongName());

        // The value string and, for analog sensors, the units follow the same English or metric
        // choice.
        String value = english ? pid.getEnglishValueString() : pid.getMetricValueString();
        if (value == null || value.length() == 0) {
            value = NO_VALUE;
        }
        // Analog sensors show value and units in the analog container, and every other value type
        // shows the text alone. Each branch sets both visibilities.
        if (pid.getValueType() == PIDValueType.ANALOG) {
            analogContainer.setVisibility(View.VISIBLE);
            stringValue.setVisibility(View.GONE);
            analogValue.setText(value);
            analogUnit.setText(english ? pid.getEnglishUnits() : pid.getMetricUnits());
        } else {
            analogContainer.setVisibility(View.GONE);
            stringValue.setVisibility(View.VISIBLE);
            stringValue.setText(value);
        }

        if (pid.getIsGraphable()) {
            graphContainer.setVisibility(View.VISIBLE);
            // The graph container takes its own clicks, so a tap on it reports only graphSelected
            // and not gridTapped.
            graphContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes the index within this page, not within the full sensor list; with
                        // 2 rows of 3 cells it ranges from 0 to 5.
                        listener.graphSelected(DataStreamGridHostFragment.this, cellIndex);
                    }
                }
            });
        } else {
            graphContainer.setVisibility(View.GONE);
        }

        // A clickable cell keeps taps from reaching the page's listener, so it reports gridTapped
        // itself.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.gridTapped(DataStreamGridHostFragment.this);
                }
            }
        });
    }
}
