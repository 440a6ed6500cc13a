/*
 * Provides a DataStreamManagerDelegate whose callbacks all do nothing, letting a listener extend
 * it and override only the stream events it handles. These events are per-PID updates and errors,
 * stream closure, and requests for a PID range, a PID range list or a global address selection.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.uscan.model.DiagnosticsItemPID;

public class SimpleDataStreamManagerDelegate implements DataStreamManagerDelegate {

    /**
     * The per-PID callbacks receive the DiagnosticsItemPID that changed or failed; the defaults
     * ignore it.
     */
    @Override
    public void dataUpdated(DiagnosticsItemPID pid) {
    }

    @Override
    public void dataError(DiagnosticsItemPID pid) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.manager.connection.DataStreamManagerDelegate#streamClosed
     * (boolean)
     */
    @Override
    public void streamClosed(boolean closedByUser) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.manager.connection.DataStreamManagerDelegate#requiresPidRange
     * ()
     */
    @Override
    public void requiresPidRange() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.manager.connection.DataStreamManagerDelegate#
     * requiresPidRangeList()
     */
    @Override
    public void requiresPidRangeList() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.manager.connection.DataStreamManagerDelegate#
     * requiresGlobalAddressSelection()
     */
    @Override
    public void requiresGlobalAddressSelection() {

    }
}
