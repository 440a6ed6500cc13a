package com.belralix.vcicomm;

import android.os.Message;

/**
 * Writes a value to the VCI over the given connection, trying up to WRITE_RETRY_LIMIT times, and
 * sends the outcome (RESULT_SUCCESS, RESULT_FAILED or RESULT_CANCELED) to the response handler as
 * the message's what.
 */
public abstract class WriteDirectVCITask extends DirectVCITask<DirectVCITask.Parameters, Void, Integer>
{
	protected DirectVCITask.Parameters parameters;

	/**
	 * Sends the write and waits for its reply: 0 when the VCI acknowledged it, 1 otherwise.
	 */
	protected abstract Integer sendWrite();

	@Override
	protected Integer doInBackground(DirectVCITask.Parameters... params)
	{
		parameters = params[0];
		if (parameters.connection == null || !parameters.connection.isConnected())
			return RESULT_FAILED;

		parameters.connection.addMessageListener(this);
		try
		{
			int result = RESULT_FAILED;
			for (int i = 0; i < WRITE_RETRY_LIMIT && result != RESULT_SUCCESS && !isCancelled(); i++)
				result = sendWrite();
			return isCancelled() ? RESULT_CANCELED : result;
		}
		finally
		{
			parameters.connection.removeMessageListener(this);
		}
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		Message msg = parameters.responseHandler.obtainMessage();
		msg.what = result;
		parameters.responseHandler.sendMessage(msg);
	}
}
