package com.belralix.uscan.control.adapter;

import android.content.Context;

import com.belralix.uscan.model.DiagnosticsItem;

import java.util.List;

/**
 * The type Diagnostics erase codes adapter.
 *
 * Module rows as in the module lookup list; the erase row layout adds the erase icon.
 */
public class DiagnosticsEraseCodesAdapter extends DiagnosticsModuleLookupAdapter {

    /**
     * Instantiates a new Diagnostics erase codes adapter.
     *
     * @param context  the context
     * @param layoutId the layout id
     * @param objects  the objects
     */
    public DiagnosticsEraseCodesAdapter(Context context, int layoutId, List<DiagnosticsItem> objects) {
        super(context, layoutId, objects);
    }
}
