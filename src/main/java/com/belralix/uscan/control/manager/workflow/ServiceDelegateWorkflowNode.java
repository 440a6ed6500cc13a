package com.belralix.uscan.control.manager.workflow;

import android.os.AsyncTask;
import android.util.Log;

import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;

/**
 * WorkflowNode base class to provide implementation of some ServiceOperationManagerDelegate methods.
 *
 * Subclasses receive service results through {@link #notify(ServiceOperationResult)}.
 */
abstract public class ServiceDelegateWorkflowNode extends WorkflowNode
        implements ServiceOperationManager.ServiceOperationManagerDelegate {

    /**
     * Flag indicating that a response has been received;
     * any later results are ignored.
     */
    boolean responded = false;

    /**
     * Only the first result is delivered. Later calls, whatever they carry, are dropped. Being
     * synchronized makes the check and set of responded atomic across threads.
     */
    @Override
    public synchronized void notify(final ServiceOperationResult<?> result, boolean synchronous) {
        if (!responded) {
            responded = true;

            Log.v("UScan", "Service result received by " + this);

            // A synchronous result runs notify(result) on the caller's thread while this node's
            // monitor is still held.
            if(synchronous) {
                notify(result);
            }
            else {
                // otherwise deliver the result on a background thread
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        ServiceDelegateWorkflowNode.this.notify(result);
                    }
                });
            }
        }
    }

    /**
     * Generic notification used whether this is sync or async.
     *
     * @param result result of service operation (may be accompanied by an exception)
     */
    public abstract void notify(ServiceOperationResult<?> result);

    /**
     * Adapter notifications are ignored and do not set responded.
     */
    @Override
    public void notify(final ServiceOperationAdapter<?, ?> service, boolean synchronous) {
        // do nothing
    }

}
