/*
 * Extends the shared DTC-code integration with I/M readiness data: processAdditionalData builds a
 * summary item under the given item, fills it with one child per monitor and sets the counts, MIL
 * state and emissions status. The emissions status is also kept upper-cased in mEMStatusUpper,
 * which setAsyncResultData later reads to choose the passed, incomplete or failed state, so
 * parseIMData must run before it. Both loops check the process's cancel flag between monitors.
 */
package com.belralix.uscan.control.manager.activitylog.quickcheck;

import android.content.res.Resources;
import android.util.Log;

import com.belralix.leolibrary.database.dvdb.LeoMonitorStatus;
import com.belralix.leolibrary.entities.IMMonitorData;
import com.belralix.leolibrary.entities.IMMonitorDataset;
import com.belralix.leolibrary.entities.IMReadiness;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.DTCCodeIntegrator;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickCheckIntegrator extends DTCCodeIntegrator {

    private String mEMStatusUpper;

    private void parseIMData(DiagnosticsItem item) throws Exception
    {
        IMMonitorData data;
        DiagnosticsItem diagnosticsItem;
        DiagnosticsItem imMonitors;
        LeoMonitorStatus status;
        DiagnosticsItemCategory monitorTypes = new DiagnosticsItemCategory("DI_IM");
        DiagnosticsItemCategory summaryType = new DiagnosticsItemCategory("DI_IM_SUMMARY");

        // These attributes are added to the summary now but get their values only after the loops.
        DiagnosticsItemAttribute completeCount = createAttribute("IM_COMPLETECOUNT");
        DiagnosticsItemAttribute incompleteCount = createAttribute("IM_INCOMPLETECOUNT");
        DiagnosticsItemAttribute notAvailCount = createAttribute("IM_NOTAVAILCOUNT");
        DiagnosticsItemAttribute milStatus = createAttribute("IM_MILSTATE");
        DiagnosticsItemAttribute emissions = createAttribute("IM_EMISSION");

        imMonitors = new DiagnosticsItem();
        imMonitors.setChildren(new ArrayList<DiagnosticsItem>(20));
        imMonitors.setDiagnosticsItemCategory(summaryType);
        imMonitors.setAttributes(new ArrayList<DiagnosticsItemAttribute>(6));
        imMonitors.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.IMMonitors);
        imMonitors.addAttribute(completeCount);
        imMonitors.addAttribute(incompleteCount);
        imMonitors.addAttribute(notAvailCount);
        imMonitors.addAttribute(milStatus);
        imMonitors.addAttribute(emissions);

        // Attached to the caller's item before readiness is loaded, so if a later step throws or
        // the process is cancelled, the partly filled summary stays in the tree.
        item.addChild(imMonitors);

        String temp;
        IMReadiness readiness = new IMReadiness();
        readiness.load();
        List<IMMonitorDataset> dsList = readiness.getMonitorDatasets();

        milStatus.setValue(Boolean.toString(readiness.getMILState()));
        temp = readiness.getEmissionsStatus().name();
        // The enum constant's name is stored upper-cased for the comparisons in
        // setAsyncResultData, while the emissions attribute keeps the name as returned.
        mEMStatusUpper = temp.toUpperCase();

        emissions.setValue(temp);

        int complete = 0;
        int incomplete = 0;
        int notAvail = 0;

        // Put all of the monitor data points into the hierarchy
        List<IMMonitorData> dataList;
        Resources r = ActivityLogManager.getManager(null).getContext().getResources();
        for(IMMonitorDataset ds : dsList) {
            // On cancellation the method returns without setting the counts, name or short
            // description of the summary.
            if (mProcess.getIsProcessCancelled())
                return;

            dataList = ds.getData();
            for (Iterator<IMMonitorData> itr = dataList.iterator(); itr.hasNext(); ) {
                if (mProcess.getIsProcessCancelled())
                    return;

                data = itr.next();
                status = data.getStatus();

                diagnosticsItem = new DiagnosticsItem();
                diagnosticsItem.setName(data.getName().get());
                diagnosticsItem.setDiagnosticsItemCategory(monitorTypes);

                // Each monitor lands in exactly one bucket: disabled or not supported counts as
                // not available, not ready as incomplete, and every other status as complete. For
                // example, DISABLED, NOT_READY and one other status give notAvail 1, incomplete 1
                // and complete 1.
                if (status == LeoMonitorStatus.DISABLED || status == LeoMonitorStatus.NOT_SUPPORTED) {
                    diagnosticsItem.setStatus(DiagnosticsItem.DiagnosticsStatus.NotAvailable);
                    ++notAvail;
                } else if (status == LeoMonitorStatus.NOT_READY) {
                    diagnosticsItem.setStatus(DiagnosticsItem.DiagnosticsStatus.Incomplete);
                    ++incomplete;
                } else {
                    diagnosticsItem.setStatus(DiagnosticsItem.DiagnosticsStatus.Complete);
                    ++complete;
                }

                imMonitors.addChild(diagnosticsItem);
            }
        }

        completeCount.setValue(Integer.toString(complete));
        incompleteCount.setValue(Integer.toString(incomplete));
        notAvailCount.setValue(Integer.toString(notAvail));

        // The name leads with the incomplete count and the short description with the complete
        // count; the not-available count appears only in its attribute.
        imMonitors.setName(Integer.toString(incomplete) + " " + r.getString(R.string.SID_MSG_TESTS_INCOMPLETE));
        imMonitors.setShortDescription(Integer.toString(complete) + " " + r.getString(R.string.SID_MSG_TESTS_COMPLETE));
    }

    @Override
    protected void processAdditionalData(DiagnosticsItem item) throws Exception {
        parseIMData(item);
    }

    @Override
    protected void setAsyncResultData(DiagnosticsItem item, String description) throws Exception
    {
        // mEMStatusUpper is null until parseIMData has run, and then this call throws
        // NullPointerException; any status other than the two checked names falls to the failed
        // state.
        if(mEMStatusUpper.equals("READY"))
        {
            mResult.setResultToPassedState(description);
        }
        else if(mEMStatusUpper.equals("INCOMPLETE"))
        {
            Log.i("UScan", "Quick Status Set To Incomplete Via DVDB Emissions Status");
            mResult.setResultToIncompleteState(description);
        }
        else
        {
            mResult.setResultToFailedState(description);
        }
    }
}
