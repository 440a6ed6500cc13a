package com.belralix.uscan.control.manager.connection;

import com.belralix.uscan.model.DiagnosticsItemPID;

/**
 * The events of a data stream: the choices it needs from the user, the values it reads and its end.
 */
public interface DataStreamManagerDelegate
{
    void dataUpdated(DiagnosticsItemPID pid);

    void dataError(DiagnosticsItemPID pid);

    void streamClosed(boolean isError);

    void requiresPidRange();

    void requiresPidRangeList();

    void requiresGlobalAddressSelection();
}
