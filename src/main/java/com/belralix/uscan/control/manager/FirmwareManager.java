/*
 * Keeps the connected device's firmware files current by running a chain of web service operations
 * once a device connection succeeds. Enabling sends a version to the update-needed operation. If
 * the service says to update and its version is newer by major or minor number, the get-version
 * operation fetches download links, and two download operations fetch the RAM and ROM files. Each
 * saved file sets a flag in a shared FirmwareDownloadState, which is always read and written under
 * a lock on that object. When both flags are set, the pending files are activated and the state is
 * reset; a failed step also resets it so a later enable can start over.
 */
package com.belralix.uscan.control.manager;

import android.content.Context;
import android.util.Log;

import com.belralix.uscan.control.activity.LocalFileInterfaceFragmentActivity;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.SimpleConnectionManagerDelegate;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.DownloadableFile;
import com.belralix.uscan.control.webclient.entity.FirmwareVersion;
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;
import com.belralix.uscan.control.webclient.serviceoperation.DownloadFileOperation;
import com.belralix.uscan.control.webclient.serviceoperation.FirmwareUpdateNeededOperation;
import com.belralix.uscan.control.webclient.serviceoperation.GetFirmwareVersionOperation;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

public class FirmwareManager extends SimpleConnectionManagerDelegate
{
	/**
	 * Shared with the update-needed delegate, which reads the locally stored firmware info from
	 * it; it is assigned only in getManager.
	 */
	private static SharedPreferencesStore preferencesStore;
	private static FirmwareManager singleton;
	
	private WebClientManager mWCManager;
	private DeviceStore mDeviceStore;
	private SharedPreferencesStore mPrefsStore;

	/**
	 * Holds the enabled flag, the version being downloaded and the two per-file download flags.
	 * Every access synchronizes on this object, and a non-null version marks a cycle in progress,
	 * which stops enable from starting another check.
	 */
	private FirmwareDownloadState mDownloadState;

	/**
	 * These two are registered with the web client manager in the constructor so their operations'
	 * results reach them; the download delegates are instead handed over with each request.
	 */
	private ServiceOperationManager.ServiceOperationManagerDelegate mGetFirmwareDelegate;
	private ServiceOperationManager.ServiceOperationManagerDelegate mUpdateNeededDelegate;

	private Context mContext;

	private LocalFileInterfaceFragmentActivity mDebugActivity;

	/**
	 * Creates the instance on the first call using the application context and also fills the
	 * static preferences store that the update-needed delegate relies on; later calls ignore the
	 * argument.
	 */
	public synchronized static FirmwareManager getManager(Context context)
	{
		if(singleton == null)
		{
			singleton = new FirmwareManager(context.getApplicationContext());
			preferencesStore = SharedPreferencesStore.getStore(context.getApplicationContext());
		}
		
		return singleton;
	}
	
	/**
	 * Registers both service delegates and adds itself as a connection delegate, so connection
	 * events and service results drive the whole update chain.
	 */
	public FirmwareManager(Context c)
	{
		mContext = c;
		mDownloadState = new FirmwareDownloadState();
		mGetFirmwareDelegate = new GetFirmwareVersionOperationDelegate();
		mUpdateNeededDelegate = new FirmwareUpdateNeededOperationDelegate();

		mDeviceStore = DeviceStore.getDeviceStore(c);
		mPrefsStore = SharedPreferencesStore.getStore(c);

		mWCManager = WebClientManager.getManager(mContext);
		mWCManager.registerDelegate(mGetFirmwareDelegate);
		mWCManager.registerDelegate(mUpdateNeededDelegate);

		ConnectionManager.getManager(mContext).addDelegate(this);
	}
	
	public void setLocalFileInterfaceFragmentActivityForDebug(LocalFileInterfaceFragmentActivity debugActivity)
	{
		mDebugActivity = debugActivity;
	}

	/**
	 * Acts only once both files are saved, so whichever download finishes second triggers
	 * activation. For example, ROM saved first gives (true, false) and nothing happens; RAM saved
	 * next gives (true, true) and the files are activated.
	 */
	private void checkEnableLatestFirmare(FirmwareVersionUpdate version, boolean romDownloaded, boolean ramDownloaded)
	{
		if(ramDownloaded && romDownloaded)
		{
			Log.i("UScan", "Activating files new firmware files for version " + version.getVersion());
			
			if(mDeviceStore.activatePendingFiles(version, mPrefsStore))
			{
				// When a debug activity is set, it compares the stored RAM and ROM files against
				// the update info, but only after a successful activation.
				if(mDebugActivity != null)
				{
					SharedPreferencesStore preferenceStore = SharedPreferencesStore.getStore(mDebugActivity);
					mDebugActivity.compareFiles(preferenceStore.getAvailableFirmwareUpdateInfo(), FirmwareUpdateInfo.FirmwareUpgradeFileType.Ram);
					mDebugActivity.compareFiles(preferenceStore.getAvailableFirmwareUpdateInfo(), FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom);
				}
			}
			// Reset whether or not activation worked, so a later enable checks for firmware again.
			resetFileDownloadState();
		}
		
	}
	
	private void resetFileDownloadState()
	{
		synchronized(mDownloadState)
		{
			mDownloadState.resetDownloadState();
		}
	}

	/**
	 * Sets the flag and copies both flags and the version under the lock, then runs the activation
	 * check outside it, so file activation does not hold the lock.
	 */
	private void onRomFileDownloadCompleted() 
	{
		boolean romDownloaded = false;
		boolean ramDownloaded = false;
		FirmwareVersionUpdate version = null;
		synchronized(mDownloadState)
		{
			mDownloadState.setWasROMFileDownloaded(true);
			
			romDownloaded = mDownloadState.getWasROMFileDownloaded();
			ramDownloaded = mDownloadState.getWasRAMFileDownloaded();
			version = mDownloadState.getVersionUpdateInfo();
		}
		
		checkEnableLatestFirmare(version, romDownloaded, ramDownloaded);
	}

	/**
	 * Same as the ROM handler but for the RAM flag; the two handlers can run in either order.
	 */
	private void onRamFileDownloadCompleted()
	{
		boolean romDownloaded = false;
		boolean ramDownloaded = false;
		FirmwareVersionUpdate version = null;
		synchronized(mDownloadState)
		{
			mDownloadState.setWasRAMFileDownloaded(true);

			romDownloaded = mDownloadState.getWasROMFileDownloaded();
			ramDownloaded = mDownloadState.getWasRAMFileDownloaded();
			version = mDownloadState.getVersionUpdateInfo();
		}

		checkEnableLatestFirmare(version, romDownloaded, ramDownloaded);
	}
	
	private void setFirmwareUpdateVersion(FirmwareVersionUpdate version)
	{
		synchronized (mDownloadState) 
		{
			mDownloadState.setVersionUpdateInfo(version);
		}
		
	}
	
	private FirmwareVersionUpdate getFirmwareUpdateVersion()
	{
		FirmwareVersionUpdate version = null;
		synchronized (mDownloadState) 
		{
			version = mDownloadState.getVersionUpdateInfo();
		}
		return version;
	}

	public  boolean getIsEnabled()
	{
		boolean isEnabled = false;
		synchronized (mDownloadState) {
			isEnabled = mDownloadState.getIsEnabled();
		}
		
		return isEnabled;
	}

	/**
	 * Starts a check only with network access and no version already pending, sending the locally
	 * stored firmware info in its compare-string form as the current version. The enabled flag is
	 * set even when no check starts.
	 */
	public void enable()
	{
		FirmwareVersionUpdate availableVersion = null;
		synchronized (mDownloadState) {
			mDownloadState.setIsEnabled(true);
			availableVersion = mDownloadState.getVersionUpdateInfo();
			
		}
		
		
		if( mWCManager.hasNetworkConnectivity() && availableVersion == null)
		{
			FirmwareUpdateInfo localVersion = mPrefsStore.getAvailableFirmwareUpdateInfo(); 
			FirmwareVersion firmwareVersion = new FirmwareVersion();
			firmwareVersion.setVersion(localVersion.versionCompareString());
			Log.i("UScan", "Starting firmware check for version: " + firmwareVersion.getVersion());
			startProcess(firmwareVersion);
		}
	}
	
	/**
	 * Uses the same gate as enable(), but sends the caller's version string instead of the stored
	 * one.
	 */
	public void enable(String lowestVersionRequiredByNode)
	{
		FirmwareVersionUpdate availableVersion = null;
		synchronized (mDownloadState) {
			mDownloadState.setIsEnabled(true);
			availableVersion = mDownloadState.getVersionUpdateInfo();
			
		}
		
		
		if( mWCManager.hasNetworkConnectivity() && availableVersion == null)
		{
			FirmwareVersion firmwareVersion = new FirmwareVersion();
			firmwareVersion.setVersion(lowestVersionRequiredByNode);
			startProcess(firmwareVersion);
		}
	}

	/**
	 * The result comes back through mUpdateNeededDelegate.notify, which is registered for this
	 * operation's id.
	 */
	private void startProcess(FirmwareVersion firmwareVersion)
	{
		mWCManager.execute(mUpdateNeededDelegate.getServiceOperationId(), firmwareVersion);
	}

	/**
	 * Clears only the enabled flag; a pending version and any downloads already started are left
	 * as they are.
	 */
	public void disable()
	{
		synchronized (mDownloadState) {
			mDownloadState.setIsEnabled(false);
		}
		
	}
	
	@Override
	public void connectionAttemptComplete(Integer status, VCIConnection connection, UScanDevice device) 
	{
		// Connection states 4 through 8 enable the firmware check
		if (status == 4
				|| status == 5
				|| status == 6
				|| status == 7
				|| status == 8)
		{
			Log.i("UScan", "Enabling Firmware Manager.");
			enable();
		}
	}
	
	/**
	 * Only the enabled flag changes here; download state is kept.
	 */
	@Override
	public void connectionClosed() 
	{
		Log.i("UScan", "Disabling Firmware Manager.");
		disable();
	}
	
	/**
	 * Has no locking of its own; FirmwareManager synchronizes on the instance around every call.
	 */
	private static class FirmwareDownloadState
	{
		private boolean mIsEnabled = false;
		private FirmwareVersionUpdate mVersionUpdateInfo = null;
		private boolean mRAMFileWasDownload = false; 
		private boolean mROMFileWasDownloaded = false;
		
		public FirmwareDownloadState()
		{
			
		}
		
		public boolean getIsEnabled()
		{
			return mIsEnabled;
		}
		
		public void setIsEnabled(boolean isEnabled)
		{
			mIsEnabled = isEnabled;
		}
		
		public void setVersionUpdateInfo(FirmwareVersionUpdate versionUpdateInfo)
		{
			mVersionUpdateInfo = versionUpdateInfo;
		}
		
		public FirmwareVersionUpdate getVersionUpdateInfo()
		{
			return mVersionUpdateInfo;
		}
		
		public boolean getWasRAMFileDownloaded() 
		{
			return mRAMFileWasDownload;
		}

		public boolean getWasROMFileDownloaded() 
		{
			return mROMFileWasDownloaded;
		}
		
		public void setWasRAMFileDownloaded(boolean wasRAMWasDownload) 
		{
			mRAMFileWasDownload = wasRAMWasDownload;
		}

		public void setWasROMFileDownloaded(boolean wasROMWasDownload) 
		{
			mROMFileWasDownloaded = wasROMWasDownload;
		}
		
		/**
		 * Leaves mIsEnabled untouched, so a reset after a failure or an activation does not
		 * disable the manager.
		 */
		public void resetDownloadState()
		{
			mVersionUpdateInfo = null;
			mRAMFileWasDownload = false;
			mROMFileWasDownloaded = false;
		}
	}
	
	/**
	 * Receives the update-needed result and decides whether to request the download links.
	 */
	private class FirmwareUpdateNeededOperationDelegate implements ServiceOperationManager.ServiceOperationManagerDelegate
	{

		@Override
		public int getServiceOperationId()
		{
			return FirmwareUpdateNeededOperation.getId();
		}

		@Override
		public void notify(
				ServiceOperationResult<?> result,
				boolean continueProcessing)
		{
			if(continueProcessing && result.getResultState() == ServiceOperationResult.ResultState.Completed)
			{
				FirmwareVersion webResult = (FirmwareVersion)result.getData();
				FirmwareUpdateInfo localVersion = preferencesStore.getAvailableFirmwareUpdateInfo();
				FirmwareUpdateInfo.FirmwareVersionInfo webVersion;
				try
				{
					// If the service's version string can't be parsed, the chain stops here and
					// the download state is unchanged.
					webVersion = FirmwareUpdateInfo.versionCompareStringToFirmwareVersionInfo(webResult.getVersion());
				} catch (Exception e)
				{
					return;
				}
				
				// Newer means a higher major, or an equal major with a higher minor. For example,
				// web 3.2 against local 3.1 uses the web version, while 3.1 against 3.1 or 2.9
				// against 3.0 does not.
				boolean shouldUseWebVersion = false;
				if(webVersion.major > localVersion.major)
				{
					shouldUseWebVersion = true;
				}else if(webVersion.major  == localVersion.major 
						&& webVersion.minor > localVersion.minor )
				{
					shouldUseWebVersion = true;
				}
				
				Log.i("UScan", "Services result for should we update: " + webResult.getShouldUpdate());
				Log.i("UScan", "Should we use web version: " + shouldUseWebVersion);
				// The service's answer and the local comparison must both agree; the same
				// FirmwareVersion data is then passed on as the get-version request.
				if(webResult.getShouldUpdate() && shouldUseWebVersion) 
				{
					mWCManager.execute(mGetFirmwareDelegate.getServiceOperationId(), result.getData());
				}
			}
		}

		@Override
		public void notify(ServiceOperationAdapter<?, ?> adapter,
				boolean continueProcessing) 
		{
		}
		
	}
	
	/**
	 * Receives the download links and starts both file downloads.
	 */
	private class GetFirmwareVersionOperationDelegate implements ServiceOperationManager.ServiceOperationManagerDelegate
	{

		@Override
		public int getServiceOperationId()
		{
			return GetFirmwareVersionOperation.getId();
		}

		@Override
		public void notify(
				ServiceOperationResult<?> result,
				boolean continueProcessing) 
		{
			if(continueProcessing && result.getResultState() == ServiceOperationResult.ResultState.Completed)
			{
				FirmwareVersionUpdate version = (FirmwareVersionUpdate)result.getData();
				// Stored before the downloads start, because each download delegate reads it back
				// and drops its result if it is null.
				setFirmwareUpdateVersion(version);
				
				String firmwareLink = version.getFirmwareDownloadURL();
				String progFlashLink = version.getProgFlashDownloadURL();
				
				// The RAM file comes from the prog-flash link and the ROM file from the firmware
				// link. Each download gets its own new delegate, so the two results are told apart
				// by delegate rather than by the shared operation id.
				DownloadableFile ramFile = new DownloadableFile();
				ramFile.setUri(progFlashLink);
				
				DownloadableFile romFile = new DownloadableFile();
				romFile.setUri(firmwareLink);
				
				mWCManager.execute(DownloadFileOperation.getId(), ramFile, new DownloadRamOperationDelegate());
				mWCManager.execute(DownloadFileOperation.getId(), romFile, new DownloadRomOperationDelegate());
			}
		}

		@Override
		public void notify(ServiceOperationAdapter<?, ?> adapter,
				boolean continueProcessing) 
		{
			
		}
		
	}
	
	private class DownloadRomOperationDelegate implements ServiceOperationManager.ServiceOperationManagerDelegate
	{

		@Override
		public int getServiceOperationId() 
		{
			return DownloadFileOperation.getId();
		}

		@Override
		public void notify(
				ServiceOperationResult<?> result,
				boolean continueProcessing)
		{

			// When processing should not continue, the result is ignored and the state is kept.
			if(continueProcessing)
			{
				if(result.getResultState() == ServiceOperationResult.ResultState.Completed)
				{
					// A null version means the cycle was reset, for example by the RAM download
					// failing first, so this late result is dropped without saving.
					FirmwareVersionUpdate version = getFirmwareUpdateVersion();
					if(version == null)
					{
						return;
					}
					
					DownloadableFile downloadedFile = (DownloadableFile)result.getData();
					boolean success = mDeviceStore.saveFile(FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom, version.getRomFileName(), downloadedFile.getFileBytes());
					// A failed save or a failed download resets the whole cycle, clearing the
					// other file's flag too, so a later enable can start a fresh check.
					if(success)
					{
						onRomFileDownloadCompleted();
						
					}else
					{
						resetFileDownloadState();
					}

				}else
				{
					resetFileDownloadState();
				}

				
			}
		}

		@Override
		public void notify(ServiceOperationAdapter<?, ?> adapter,
				boolean continueProcessing) 
		{
			
		}

	}
	
	private class DownloadRamOperationDelegate implements ServiceOperationManager.ServiceOperationManagerDelegate
	{

		@Override
		public int getServiceOperationId() 
		{
			return DownloadFileOperation.getId();
		}

		@Override
		public void notify(
				ServiceOperationResult<?> result,
				boolean continueProcessing) 
		{	
			if(continueProcessing)
			{
				if(result.getResultState() == ServiceOperationResult.ResultState.Completed)
				{
					FirmwareVersionUpdate version = getFirmwareUpdateVersion();
					if(version == null)
					{
						return;
					}
					
					DownloadableFile downloadedFile = (DownloadableFile)result.getData();
					// Mirrors the ROM delegate, but saves under the RAM type with the prog-flash
					// file name and reports through the RAM completion handler.
					boolean success = mDeviceStore.saveFile(FirmwareUpdateInfo.FirmwareUpgradeFileType.Ram, version.getProgflashFileName(), downloadedFile.getFileBytes());
					if(success)
					{
						onRamFileDownloadCompleted();
					}else
					{
						resetFileDownloadState();
					}

				}else
				{
					resetFileDownloadState();
				}
			}
		}

		@Override
		public void notify(ServiceOperationAdapter<?, ?> adapter,
				boolean continueProcessing) 
		{
			
		}

	}

}
