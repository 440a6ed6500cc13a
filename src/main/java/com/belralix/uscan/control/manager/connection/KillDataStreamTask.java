/*
 * After a 750 ms background pause, closes the active stream of the given DataStreamManager if no
 * delegates are registered by then. A delegate that registers within the pause keeps the stream
 * open. A null manager cancels the task, so the check is skipped.
 */
package com.belralix.uscan.control.manager.connection;

import android.os.AsyncTask;
import android.util.Log;

public class KillDataStreamTask extends AsyncTask<DataStreamManager, Void, DataStreamManager>
{
    private static final long DATA_STREAM_KILL_CHECK_TIME_MILLISECONDS = 750L;

    @Override
    protected DataStreamManager doInBackground(DataStreamManager... params)
    {
        DataStreamManager dataStreamManager = params[0];

        if(dataStreamManager != null)
        {
            try
            {
                // An interrupted sleep is only logged, and the delegate check still runs
                // afterwards.
                Thread.sleep(DATA_STREAM_KILL_CHECK_TIME_MILLISECONDS);
            }
            catch(InterruptedException e)
            {
                Log.e("UScan", "KillDataStreamTask failed data stream kill check pause: "
                        + e.getMessage());
            }
        }
        else
        {
            // Cancelling here makes onPostExecute return early, so the null manager is never used.
            cancel(false);
        }

        return dataStreamManager;
    }

    @Override
    protected void onPostExecute(DataStreamManager dataStreamManager)
    {
        if (isCancelled())
        {
            return;
        }
        // The count is read when onPostExecute runs, so delegates added during the pause keep the
        // stream open.
        if (dataStreamManager.getAllDelegates().size() == 0) {
            dataStreamManager.closeActiveStream();
        }
    }
}
