/*
 * Owns the app's single VCI connection and the runners that launch each kind of task on it. The
 * run methods hand any task arguments to a runner's fields, then launch it with the active device
 * and connection as they stand. Each runner is built with this manager, where the delegate set,
 * the active device and connection, the last result code and the closure flags are kept. State
 * queries and cancellation walk the runners in list order. Closing clears every piece of active
 * state before the delegates hear of it.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;
import android.util.Log;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.VehicleIDDataBlock;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.control.manager.NotificationPowerManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.util.UScanDelegateAggregateBase;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.VehicleCommTask;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * The one connection to a VCI that the app holds: it connects to the last used VCI, keeps the
 * active device and connection, runs each task on them through its runner (one task at a time) and
 * tells its delegates what happens, on the main thread.
 */
public class ConnectionManager extends UScanDelegateAggregateBase<ConnectionManagerDelegate>
{
    /**
     * Set while a PID validation runs for the custom PID range list, so its completion goes to
     * validatePidsCompleteCustom; the runner clears it.
     */
    public static boolean FLAG_CUSTOM = false;

    /**
     * Created by the first getManager call and kept in this static field from then on.
     */
    private static ConnectionManager singletonManager = null;

    private Context applicationContext;
    private DeviceManager deviceManager;
    private SharedPreferencesStore preferencesStore;
    private NotificationPowerManager powerManager;

    private UScanDevice activeDevice;
    private VCIConnection activeConnection;
    /**
     * Null until a result code is set, and again after a close. getConnectionActivityState reads
     * null as code 3, which gives the not-active state.
     */
    private Integer activeConnectionResultCode;
    private boolean connectionStateChangingInternal;
    /**
     * Set through its setter when the connection should close once tasks end.
     * checkForPostTaskCompleteDisconnect acts on it, and closeDeviceConnection clears it.
     */
    private boolean connectionClosurePendingTaskCompletion;

    /**
     * Not in the runners list, so it is never counted as active or asked to cancel. It is the
     * listener taken off the connection when it closes.
     */
    private VciConnectionHandler vciConnectionHandler;
    private DeviceConnectionRunner deviceConnectionRunner;
    private LoadProgramRunner loadProgramRunner;
    private AutoIdTaskRunner autoIdTaskRunner;
    private VehicleIdTaskRunner vehicleIdTaskRunner;
    private SetPermanentVehicleIdTaskRunner setPermanentVehicleIdTaskRunner;
    private QuickCheckTaskRunner quickCheckTaskRunner;
    private DiscoverModulesTaskRunner discoverModulesTaskRunner;
    private ReadCodesTaskRunner readCodesTaskRunner;
    private EraseCodesTaskRunner eraseCodesTaskRunner;
    private CalibrateVSARunner calibrateVSARunner;
    private DiscoverGlobalAddressesTaskRunner discoverGlobalAddressesTaskRunner;
    private ValidatePidsTaskRunner validatePidsTaskRunner;
    private GetLiveDataTaskRunner getLiveDataTaskRunner;
    private SetBrandTaskRunner setBrandTaskRunner;
    private SetSerialNumberTaskRunner setSerialNumberTaskRunner;
    /**
     * A fixed-size list in build order. This order decides which active runner
     * getConnectionActivityState reports and the order in which cancelRunningTasks asks them.
     */
    private List<ConnectionHandler> runners;

    /**
     * The first call must come from the main thread, where the runners handle their messages.
     */
    public static synchronized ConnectionManager getManager(Context context)
    {
        if (singletonManager == null)
        {
            // The application context is taken so the static singleton does not hold on to the
            // caller's context.
            singletonManager = new ConnectionManager(context.getApplicationContext());
        }
        return singletonManager;
    }

    private ConnectionManager(Context context)
    {
        applicationContext = context;
        deviceManager = DeviceManager.getManager(context);
        preferencesStore = SharedPreferencesStore.getStore(context);
        powerManager = NotificationPowerManager.getManager(context);

        // Built before deviceConnectionRunner, which takes it as an argument.
        vciConnectionHandler = new VciConnectionHandler(this);
        deviceConnectionRunner = new DeviceConnectionRunner(this, vciConnectionHandler);
        loadProgramRunner = new LoadProgramRunner(this);
        autoIdTaskRunner = new AutoIdTaskRunner(this, true);
        vehicleIdTaskRunner = new VehicleIdTaskRunner(this, true);
        setPermanentVehicleIdTaskRunner = new SetPermanentVehicleIdTaskRunner(this, true);
        quickCheckTaskRunner = new QuickCheckTaskRunner(this, true);
        discoverModulesTaskRunner = new DiscoverModulesTaskRunner(this, true);
        readCodesTaskRunner = new ReadCodesTaskRunner(this, true);
        eraseCodesTaskRunner = new EraseCodesTaskRunner(this, true);
        calibrateVSARunner = new CalibrateVSARunner(this, true);
        // The data stream keeps its own notification up for as long as it runs.
        discoverGlobalAddressesTaskRunner = new DiscoverGlobalAddressesTaskRunner(this, false);
        validatePidsTaskRunner = new ValidatePidsTaskRunner(this, false);
        getLiveDataTaskRunner = new GetLiveDataTaskRunner(this, false);
        setBrandTaskRunner = new SetBrandTaskRunner(this);
        setSerialNumberTaskRunner = new SetSerialNumberTaskRunner(this);
        // Lists every runner except the connection handler. A runner left out here would be
        // invisible to the state query and to cancelRunningTasks.
        runners = Arrays.<ConnectionHandler>asList(deviceConnectionRunner, loadProgramRunner, autoIdTaskRunner,
                vehicleIdTaskRunner, setPermanentVehicleIdTaskRunner, quickCheckTaskRunner, discoverModulesTaskRunner,
                readCodesTaskRunner, eraseCodesTaskRunner, calibrateVSARunner, discoverGlobalAddressesTaskRunner,
                validatePidsTaskRunner, getLiveDataTaskRunner, setBrandTaskRunner, setSerialNumberTaskRunner);
    }

    /**
     * Gives this package the delegate set kept by the base class itself, not a copy.
     */
    Set<ConnectionManagerDelegate> getAllDelegates()
    {
        return mDelegates;
    }

    /**
     * A removed delegate may have been the last to need the ping, so the ping is checked shortly
     * after.
     */
    @Override
    public boolean removeDelegate(ConnectionManagerDelegate delegate)
    {
        boolean removed = super.removeDelegate(delegate);
        // Nothing is scheduled when the delegate was not registered.
        if (removed)
        {
            UScanParallelAsyncTaskExecutor.executeTask(new KillPingThreadTask(), this);
        }
        return removed;
    }

    public Context getApplicationContext()
    {
        return applicationContext;
    }

    public DeviceManager getDeviceManager()
    {
        return deviceManager;
    }

    public SharedPreferencesStore getPreferencesStore()
    {
        return preferencesStore;
    }

    public NotificationPowerManager getPowerManager()
    {
        return powerManager;
    }

    public UScanDevice getActiveDevice()
    {
        return activeDevice;
    }

    public void setActiveDevice(UScanDevice device)
    {
        activeDevice = device;
    }

    public VCIConnection getActiveConnection()
    {
        return activeConnection;
    }

    public void setActiveConnection(VCIConnection connection)
    {
        activeConnection = connection;
    }

    public void setActiveConnectionResultCode(Integer resultCode)
    {
        activeConnectionResultCode = resultCode;
    }

    public boolean isConnectionStateChangingInternal()
    {
        return connectionStateChangingInternal;
    }

    public void setConnectionStateChangingInternal(boolean changingInternal)
    {
        connectionStateChangingInternal = changingInternal;
    }

    public void setConnectionClosurePendingTaskCompletion(boolean pending)
    {
        connectionClosurePendingTaskCompletion = pending;
    }

    /**
     * State 6 with the running task while a runner is active; otherwise 0 without a connection, and
     * with one the state that the last connection result code stands for.
     */
    public ConnectionActivityState getConnectionActivityState()
    {
        for (ConnectionHandler runner : runners)
        {
            if (runner.isActive())
            {
                return new ConnectionActivityState(ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE,
                        runner.getActiveTaskCode(), runner.getActiveTaskResourceId(), runner.canTaskCancel(), null);
            }
        }

        int state;
        // For example, no code set gives 3, and 3 means not active even on a live connection. A
        // connected link with code 9 gives CONNECTION_STATE_ACTIVE_WRONG_BRAND.
        int resultCode = (activeConnectionResultCode != null) ? activeConnectionResultCode : 3;
        // The checks run in this order, so a missing or dropped connection outranks any code. The
        // Leo library is checked only when no code-specific state applies.
        if (activeConnection == null || !activeConnection.isConnected() || resultCode == 3)
            state = ConnectionActivityState.CONNECTION_STATE_NOT_ACTIVE;
        else if (resultCode == 9)
            state = ConnectionActivityState.CONNECTION_STATE_ACTIVE_WRONG_BRAND;
        else if (resultCode == 4)
            state = ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_BOOTLOADER;
        else if (resultCode == 6)
            state = ConnectionActivityState.CONNECTION_STATE_ACTIVE_REQUIRES_UPDATE;
        else if (!VehicleCommTask.isLeoLibraryLoaded)
            state = ConnectionActivityState.CONNECTION_STATE_ACTIVE_INVALID_LEO;
        else
            state = ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE;
        // Outside a running task there is no task code, resource or cancel option, hence 0, 0 and
        // false.
        return new ConnectionActivityState(state, 0, 0, false, null);
    }

    public ConnectionTaskLaunchResult attemptDeviceConnectionAndReportStatus()
    {
        return deviceConnectionRunner.attemptDeviceConnectionAndReportStatus();
    }

    public void closeDeviceConnection()
    {
        closeDeviceConnection(true);
    }

    /**
     * Closes the active connection, if there is one, and tells the delegates. The runners close it
     * from within their own task's end and leave cancelRunningTasks false.
     */
    public void closeDeviceConnection(boolean cancelRunningTasks)
    {
        if (cancelRunningTasks)
        {
            cancelRunningTasks();
        }

        // All active state is cleared before the disconnect and before the delegates are told. A
        // delegate that queries the state in connectionClosed therefore finds no connection.
        VCIConnection connection = activeConnection;
        activeConnection = null;
        activeDevice = null;
        activeConnectionResultCode = null;
        connectionClosurePendingTaskCompletion = false;

        // With no connection open, the delegates hear nothing, so a repeated close makes no
        // further calls.
        if (connection != null)
        {
            // This close is no link loss for the handler to report.
            connection.removeConnectionListener(vciConnectionHandler);
            connection.disconnect();
            preferencesStore.setDongleConnected(false);

            for (ConnectionManagerDelegate delegate : getAllDelegates())
            {
                delegate.connectionClosed();
            }
        }
    }

    /**
     * Closes the connection once no task runs any more, if it was lost while one ran.
     */
    public void checkForPostTaskCompleteDisconnect()
    {
        // While any runner is active the state code is CONNECTION_STATE_ACTIVE_UNAVAILABLE, so the
        // flag stays set and a later call does the close.
        if (connectionClosurePendingTaskCompletion
                && getConnectionActivityState().getConnectionStateCode() != ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE)
        {
            // Passes false because no task is left to cancel; the close also clears the pending
            // flag.
            closeDeviceConnection(false);
        }
    }

    /**
     * Asks every running task that can be cancelled to stop.
     *
     * @return true if one was asked
     */
    public boolean cancelRunningTasks()
    {
        boolean cancelled = false;
        for (ConnectionHandler runner : runners)
        {
            try
            {
                // Only active runners that allow cancelling are asked, and cancelTask's answer
                // decides the result. The && chain stops at the first false.
                if (runner.isActive() && runner.canTaskCancel() && runner.cancelTask())
                    cancelled = true;
            }
            catch (LeoException e)
            {
                // One runner's failure is logged and the remaining runners are still asked.
                Log.e("UScan", "ConnectionManager failed to cancel a task: " + e.getMessage());
            }
        }
        return cancelled;
    }

    /**
     * Starts the ping on the active connection unless it runs, when forced or when a delegate needs it.
     */
    public void startPingThreadIfNeeded(boolean force)
    {
        // With no connection, a dropped link or a ping already running, nothing changes.
        if (activeConnection == null || !activeConnection.isConnected() || activeConnection.isPingThreadRunning())
            return;

        boolean required = force;
        for (ConnectionManagerDelegate delegate : getAllDelegates())
        {
            // Once required is true, the || skips the remaining delegates' requiresActivePing. For
            // example, force false with delegates answering false then true starts the ping.
            required = required || delegate.requiresActivePing();
        }
        if (required)
        {
            activeConnection.startPingThread();
        }
    }

    public void activateDisarm()
    {
        // Both ping-state switches do nothing without a connection.
        if (activeConnection != null)
            activeConnection.setPingStateToDisarm();
    }

    public void activateDisconnect()
    {
        if (activeConnection != null)
            activeConnection.setPingStateToDisconnect();
    }

    // ------------------------------------------------------------------------
    // The active device
    // ------------------------------------------------------------------------

    /**
     * An unbranded device (brand -1) counts as having the app's brand, until it is branded.
     */
    public boolean doesActiveDeviceHasSelectedBrand()
    {
        // Needs an active device: activeDevice is read directly here and in the other checks of
        // this section.
        return activeDevice.brand == -1 || activeDevice.brand == AppConstants.SELECTEDBRAND.getiBrandId();
    }

    /**
     * True until the device's firmware version has been read from it.
     */
    public boolean doesActiveDeviceRequireFirmwareCheck()
    {
        return activeDevice.appMajor == -1;
    }

    public boolean doesActiveDeviceHaveInvalidBootLoader()
    {
        // A null blocked list means no version is blocked. For example, blocked {2, 5} with boot
        // version 5 gives true.
        int[] blocked = preferencesStore.getRequiredFirmwareUpdateInfo().blockedBootloaderVersions;
        if (blocked != null)
        {
            for (int version : blocked)
            {
                if (version == activeDevice.bootVersion)
                    return true;
            }
        }
        return false;
    }

    public boolean doesActiveDeviceHaveRequiredUpdate()
    {
        // The required and optional checks differ only in the update info compared against: the
        // required one or the available one.
        return !deviceManager.isDeviceFirmwareUpToDate(activeDevice, preferencesStore.getRequiredFirmwareUpdateInfo());
    }

    public boolean doesActiveDeviceHaveOptionalUpdate()
    {
        return !deviceManager.isDeviceFirmwareUpToDate(activeDevice, preferencesStore.getAvailableFirmwareUpdateInfo());
    }

    public boolean doesActiveDeviceRequireDescription()
    {
        return activeDevice.description == null;
    }

    /**
     * The user put the update off: the device counts as up to date with the available version, and
     * is marked as below the required version when the update was required.
     */
    public void deferLoadProgramOnActiveDevice(boolean mandatory)
    {
        // The deferred version is the available one even for a required update; only the mandatory
        // flag records that the device stays below the requirement.
        FirmwareUpdateInfo available = preferencesStore.getAvailableFirmwareUpdateInfo();
        activeDevice.updateDeferred = true;
        activeDevice.deferredAppMajor = available.major;
        activeDevice.deferredAppMinor = available.minor;
        activeDevice.belowRequiredFirmwareThreshold = mandatory;
        // Writes the changed device back through the device store, so the store holds the deferral
        // as well as this in-memory device.
        deviceManager.getDeviceStore().updateDevice(activeDevice);
    }

    // ------------------------------------------------------------------------
    // Tasks on the active connection
    // ------------------------------------------------------------------------

    public ConnectionTaskLaunchResult loadProgramOntoActiveDevice(FirmwareUpdateInfo.FirmwareFileProvider firmwareFileProvider)
    {
        // Loading firmware, setting the brand and setting the serial go through their runners' own
        // methods instead of runTask.
        return loadProgramRunner.loadProgramOntoActiveDevice(firmwareFileProvider);
    }

    public ConnectionTaskLaunchResult runSetBrandOnActiveConnection(int brand)
    {
        return setBrandTaskRunner.runSetBrandOnActiveConnection(brand);
    }

    public ConnectionTaskLaunchResult runSetSerialNumberOnActiveConnection(String serialNumber)
    {
        return setSerialNumberTaskRunner.runSetSerialNumberOnActiveConnection(serialNumber);
    }

    public ConnectionTaskLaunchResult runAutoIDOnActiveConnection()
    {
        return runTask(autoIdTaskRunner);
    }

    public ConnectionTaskLaunchResult runVehicleIDOnActiveConnection()
    {
        return runTask(vehicleIdTaskRunner);
    }

    public ConnectionTaskLaunchResult runSetPermanentVehicleIDOnActiveConnection(VehicleIDDataBlock dataBlock)
    {
        // The data block is set on the runner before launch, because runTask passes only the
        // context, device and connection.
        setPermanentVehicleIdTaskRunner.setDataBlock(dataBlock);
        return runTask(setPermanentVehicleIdTaskRunner);
    }

    public ConnectionTaskLaunchResult runQuickCheckOnActiveConnection()
    {
        return runTask(quickCheckTaskRunner);
    }

    public ConnectionTaskLaunchResult runDiscoverModulesOnActiveConnection()
    {
        return runTask(discoverModulesTaskRunner);
    }

    public ConnectionTaskLaunchResult runReadCodesOnActiveConnection(LeoVehicleModule module)
    {
        // The module is held in the runner's field, and each call overwrites it before launching.
        readCodesTaskRunner.leoModule = module;
        return runTask(readCodesTaskRunner);
    }

    public ConnectionTaskLaunchResult runEraseCodesOnActiveConnection(LeoVehicleModule module)
    {
        // As with reading, the module is stored on the runner first so the launched task can find
        // it.
        eraseCodesTaskRunner.leoModule = module;
        return runTask(eraseCodesTaskRunner);
    }

    public ConnectionTaskLaunchResult runCalibrateVSAOnActiveConnection()
    {
        return runTask(calibrateVSARunner);
    }

    public ConnectionTaskLaunchResult runDiscoverGlobalAddressesOnActiveConnection()
    {
        return runTask(discoverGlobalAddressesTaskRunner);
    }

    public ConnectionTaskLaunchResult runValidatePidsOnActiveConnection()
    {
        return runTask(validatePidsTaskRunner);
    }

    /**
     * Validates the PIDs for the custom PID range list: the completion goes to
     * validatePidsCompleteCustom.
     */
    public ConnectionTaskLaunchResult runValidatePidsOnActiveConnectionget()
    {
        // Set before launch so the completion already sees it. This path calls the runner's Get
        // variant directly rather than runTask.
        FLAG_CUSTOM = true;
        return validatePidsTaskRunner.runTaskOnActiveConnectionGet(applicationContext, activeDevice, activeConnection);
    }

    public ConnectionTaskLaunchResult runGetLiveDataOnActiveConnection(PIDMap pidMap, int start, int end)
    {
        // The PID map and poll range are set before launch, because runTask carries neither.
        getLiveDataTaskRunner.setPidMap(pidMap);
        getLiveDataTaskRunner.setMapPollRange(start, end);
        return runTask(getLiveDataTaskRunner);
    }

    public void setActiveLiveDataRangeForPidMap(int start, int end)
    {
        // Only changes the runner's poll range; no task is launched.
        getLiveDataTaskRunner.setMapPollRange(start, end);
    }

    private ConnectionTaskLaunchResult runTask(NativeLeoTaskRunner runner)
    {
        // The runner gets the device and connection as they stand at this call, and either may be
        // null after a close.
        return runner.runTaskOnActiveConnection(applicationContext, activeDevice, activeConnection);
    }
}
