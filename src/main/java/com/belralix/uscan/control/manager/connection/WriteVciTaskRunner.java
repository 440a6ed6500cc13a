/*
 * Base for runners that drive a WriteDirectVCITask; isActive and cancelTask go only by
 * activeWriteTask, so a subclass starting the task has to store it there. It reports task code 2,
 * and canTaskCancel answers false.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.vcicomm.WriteDirectVCITask;

/**
 * @comment Runner for the uscan's WriteVCI task, used for firmware updates.
 * 
 * 
 */
public abstract class WriteVciTaskRunner extends ConnectionHandler {

    protected WriteDirectVCITask activeWriteTask;

    public WriteVciTaskRunner(final ConnectionManager connectionMgr) {
        super(connectionMgr);
    }

    @Override
    public boolean cancelTask() throws LeoException {
        boolean didCancel = false;
        if (this.isActive()) {
            this.activeWriteTask.cancel(false);
            // Clearing the field makes a second cancelTask call return false; the connection
            // notification is cleared here without any useNotifications check.
            this.activeWriteTask = null;
            didCancel = true;

            this.connectionManager.getPowerManager().cancelConnectionActivityNotification();
        }
        return didCancel;
    }

    @Override
    public boolean isActive() {
        return this.activeWriteTask != null;
    }

    @Override
    public boolean canTaskCancel() {
        return false;
    }

    @Override
    public int getActiveTaskCode() {
        return 2;
    }

    @Override
    public int getActiveTaskResourceId() {
        return R.string.SID_MSG_CONNECTION_FIRMWARE;
    }
}
