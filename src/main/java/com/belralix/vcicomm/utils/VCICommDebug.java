package com.belralix.vcicomm.utils;

import android.content.Context;

import com.belralix.leolibrary.utils.BitMaskingUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * A log of live data, for debugging. While it runs, the messages about the PID it was started for
 * (about every PID when started with -1, -1) are written to vci_live_data_log.txt in the app's
 * files, with the raw VCI data when a message has some.
 */
public class VCICommDebug
{
	private static final String LIVE_DATA_FILE = "vci_live_data_log.txt";

	private static PrintWriter liveDataLog = null;
	private static int logSvdbKey;
	private static int logModuleId;

	public static synchronized void startLiveDataLogger(Context context, int svdbKey, int moduleId)
	{
		endLiveDataLogger();
		try
		{
			liveDataLog = new PrintWriter(new FileWriter(getLiveDataFilePath(context)));
			logSvdbKey = svdbKey;
			logModuleId = moduleId;
		}
		catch (IOException e)
		{
			liveDataLog = null;
		}
	}

	public static synchronized void endLiveDataLogger()
	{
		if (liveDataLog != null)
		{
			liveDataLog.close();
			liveDataLog = null;
		}
	}

	public static synchronized void logLiveDataMessage(String message, byte[] vciData, int svdbKey, int moduleId)
	{
		if (liveDataLog != null && (logSvdbKey == -1 || (logSvdbKey == svdbKey && logModuleId == moduleId)))
		{
			liveDataLog.println(new Date() + " " + message
					+ (vciData != null ? " " + BitMaskingUtils.toHexString(vciData, true) : ""));
			liveDataLog.flush();
		}
	}

	public static String getLiveDataFilePath(Context context)
	{
		return new File(context.getFilesDir(), LIVE_DATA_FILE).getPath();
	}
}
