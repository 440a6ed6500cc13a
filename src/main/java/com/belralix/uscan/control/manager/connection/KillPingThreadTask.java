/*
 * Runs with a single ConnectionManager. The 250 ms pause happens in doInBackground, and the
 * delegate check in onPostExecute reads the connection and the delegates as they stand after that
 * pause.
 */
package com.belralix.uscan.control.manager.connection;

import android.os.AsyncTask;
import android.util.Log;

import com.belralix.vcicomm.VCIConnection;

/**
 * After a short pause, closes down the active connection's ping thread unless a registered
 * delegate requires an active ping.
 */
class KillPingThreadTask extends AsyncTask<ConnectionManager, Void, ConnectionManager>
{
    private static final long PING_THREAD_KILL_CHECK_TIME_MILLISECONDS = 250;

    @Override
    protected ConnectionManager doInBackground(ConnectionManager... params)
    {
        ConnectionManager connectionManager = params[0];

        if(connectionManager != null)
        {
            try
            {
                // An interruption cuts the pause short and is only logged; the kill check still
                // runs.
                Thread.sleep(PING_THREAD_KILL_CHECK_TIME_MILLISECONDS);
            }
            catch(InterruptedException e)
            {
                Log.e("UScan",
                        "KillPingThreadTask failed kill check pause: "
                                + e.getMessage());
            }
        }
        else
        {
            // With a null manager the task cancels itself, so onPostExecute does nothing.
            cancel(false);
        }

        return connectionManager;
    }

    @Override
    protected void onPostExecute(ConnectionManager connectionManager)
    {
        if(!isCancelled())
        {
            VCIConnection vciConnection = connectionManager.getActiveConnection();

            // Nothing is done unless a connection exists, is connected and still has a running
            // ping thread.
            if(vciConnection != null && vciConnection.isConnected() && vciConnection.isPingThreadRunning())
            {
                boolean killPing = true;

                // One delegate that requires ping is enough to keep the thread; with no delegates
                // at all the thread is killed.
                for(ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
                {
                    if(delegate.requiresActivePing())
                    {
                        killPing = false;
                        break;
                    }
                }

                if(killPing)
                {
                    vciConnection.killPingThread();
                }
            }
        }
    }
}
