package com.belralix.uscan.control.manager.connection;

import android.os.Handler;
import android.os.Looper;

import com.belralix.leolibrary.common.LeoException;

/**
 * Base of the runners that the {@link ConnectionManager} owns, one for each kind of task on the
 * VCI connection. Each is a handler on the main thread, where its task's progress and result
 * arrive and where it tells the manager's delegates.
 */
public abstract class ConnectionHandler extends Handler
{
    protected ConnectionManager connectionManager;

    public ConnectionHandler(ConnectionManager connectionManager)
    {
        super(Looper.getMainLooper());
        this.connectionManager = connectionManager;
    }

    /**
     * @return true if a running task was asked to stop
     */
    public abstract boolean cancelTask() throws LeoException;

    public abstract boolean canTaskCancel();

    public abstract int getActiveTaskCode();

    public abstract int getActiveTaskResourceId();

    public abstract boolean isActive();
}
