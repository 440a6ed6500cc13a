/*
 * Keeps the garage's vehicle list, the selected vehicle, its quick-check fault counts and its
 * quick specs for the rest of the app. Public mutators record one pending vehicle and Action under
 * a lock and ask DomainDataManager to refresh this domain's key. doInBackground then applies that
 * pending write through processVehicleWrite, reloads every vehicle from VehicleStore, carries
 * navigation state over from the previous snapshot, picks the selected vehicle, and publishes a
 * fresh Data only at the end. A successful program load reported through the connection delegate
 * sets a firmware-upgrade flag, which a later refresh consumes by updating every vehicle profile;
 * the other delegate callbacks do nothing.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.LazyForeignCollection;
import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.VehicleIdentificationManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate;
import com.belralix.uscan.control.storage.DiagnosticsItemStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.message.BasicNameValuePair;

/**
 * This domain is responsible for accruing all of the data for the
 * selected vehicle.
 *
 */
public class VehicleProfileDataDomain extends KeyedDataDomain<VehicleProfileDataDomain.Data> implements ConnectionManagerDelegate {

	/**
	 * Returned by getKey and passed to DomainDataManager.initiateRefresh so the refresh reaches
	 * this domain.
	 */
	public static final String KEY = "VehicleProfileDataDomain";

	/**
	 * Pending vehicle for the next refresh; null means no write is pending, and doInBackground
	 * skips processVehicleWrite.
	 */
	private Vehicle mVehicleToProcess;
	/**
	 * Guards the vehicle and action pair so a setter and the background refresh never see a
	 * vehicle from one request paired with the action of another.
	 */
	private ReentrantLock mLock = new ReentrantLock();
	private Action mActionToProcess;


	/**
	 * Starts with an empty Data so getters have a snapshot before the first refresh; the Create
	 * default does nothing while no vehicle is pending.
	 */
	public VehicleProfileDataDomain() {
		super();
		mData = new Data();
		mActionToProcess = Action.Create;
	}

	/**
	 * Initialize this data domain, its sub domains, and register it as a
	 * connection delegate.
	 *
	 * @param context the context in which the call is made.
	 */
	@Override
	public void initialize(Context context) {
		// Each sub domain is initialized before it is added, then this domain registers as a
		// connection delegate so loadProgramComplete can raise the upgrade flag.
		GarageDataSubDomain garageDataDomain = new GarageDataSubDomain();
		garageDataDomain.initialize(context);
		addSubDomain(garageDataDomain);
		ServicePlanSubDomain servicePlanDataDomain = new ServicePlanSubDomain();
		servicePlanDataDomain.initialize(context);
		addSubDomain(servicePlanDataDomain);

		ConnectionManager.getManager(context).addDelegate(this);
	}

	/**
	 * Only selects the vehicle and sets the prompt-for-delete flag on the next snapshot; nothing
	 * is removed from the store here. Each setter overwrites any earlier pending request, so only
	 * the last request before a refresh is applied.
	 */
	public void setSelectedForDeletion(Vehicle selectedVehicle) {
		mLock.lock();
		mVehicleToProcess = selectedVehicle;
		mActionToProcess = Action.SelectThenDelete;
		mLock.unlock();
		DomainDataManager.initiateRefresh(getKey());
	}

	/**
	 * Takes the lock only while storing the request and calls initiateRefresh after unlocking, so
	 * the lock is never held across the refresh call.
	 */
	public void setSelected(Vehicle selectedVehicle) {
		mLock.lock();
		mVehicleToProcess = selectedVehicle;
		mActionToProcess = Action.Select;
		mLock.unlock();
		DomainDataManager.initiateRefresh(getKey());
	}


	public void addVehicle(Vehicle vehicle) {
		mLock.lock();
		mVehicleToProcess = vehicle;
		mActionToProcess = Action.Create;
		mLock.unlock();
		DomainDataManager.initiateRefresh(getKey());
	}

	/**
	 * Persists changes on refresh but leaves the current selection and saved last-vehicle id
	 * alone.
	 */
	public void updateVehicleButDoNotSelect(Vehicle vehicle) {
		mLock.lock();
		mVehicleToProcess = vehicle;
		mActionToProcess = Action.UpdateNoSelect;
		mLock.unlock();
		DomainDataManager.initiateRefresh(getKey());
	}

	public void updateVehicle(Vehicle vehicle) {
		mLock.lock();
		mVehicleToProcess = vehicle;
		mActionToProcess = Action.Update;
		mLock.unlock();
		DomainDataManager.initiateRefresh(getKey());
	}

	/**
	 * On refresh the vehicle is deleted, the saved id becomes -1, and doInBackground falls back to
	 * the first remaining vehicle.
	 */
	public void removeVehicle(Vehicle vehicle) {
		mLock.lock();
		mVehicleToProcess = vehicle;
		mActionToProcess = Action.Delete;
		mLock.unlock();
		DomainDataManager.initiateRefresh(getKey());
	}

	/**
	 * Updates the selected vehicle but does not make an asynchronous call to refresh the
	 * Domain Data. The stored vehicle replaces its entry in the available vehicles list.
	 *
	 * @param context the application's context
	 * @param selectedVehicle the vehicle to store and select
	 */
	public void updateSelectedVehicleSynchronously(Context context, Vehicle selectedVehicle) {
		// Works on the caller's thread and edits the current mData in place rather than building a
		// new snapshot; the boolean from updateVehicle is not checked.
		VehicleStore vehicleStore = VehicleStore.getVehicleStore(context);
		vehicleStore.updateVehicle(selectedVehicle);
		mData.setSelectedVehicle(selectedVehicle);
		List<Vehicle> vehicles = mData.getAvailableVehicles();
		// Finds the list index by id, e.g. ids [4, 7, 9] and selected id 7 stop the loop at 1 and
		// index 1 is replaced. With no match the count ends at the list size and set throws
		// IndexOutOfBoundsException.
		int positionCount=0;
		for (Vehicle vehicle : vehicles) {
			if (vehicle.getId() == selectedVehicle.getId()) {
				break;
			}
			positionCount++;
		}
		vehicles.set(positionCount, mData.getSelectedVehicle());
	}

	private boolean processVehicleWrite(Data data, VehicleStore vs,
	                                    SharedPreferencesStore prefStore, VehicleIdentificationManager vim) {
		boolean result = true;
		mLock.lock();
		// Copies the request under the lock, then does the store I/O unlocked so setters are not
		// blocked during the write.
		Vehicle vehicle = mVehicleToProcess;
		Action action = mActionToProcess;
		mLock.unlock();
		// Create and Update persist, select and save the id; UpdateNoSelect only persists; Delete
		// clears the selection, saves -1 and notifies the identification manager; the two select
		// actions only change selection and the saved id.
		switch (action) {
			case Create:
				result = vs.createVehicle(vehicle);
				if (result) {
					data.setSelectedVehicle(vehicle);
					prefStore.setLastVehicleId(vehicle.getId());
				}
				break;
			case Update:
				result = vs.updateVehicle(vehicle);
				if (result) {
					data.setSelectedVehicle(vehicle);
					prefStore.setLastVehicleId(vehicle.getId());
				}
				break;
			case UpdateNoSelect:
				result = vs.updateVehicle(vehicle);
				break;
			case Delete:
				result = vs.deleteVehicle(vehicle);
				if (result) {
					data.setSelectedVehicle(null);
					prefStore.setLastVehicleId(-1);
					vim.validateConnectedVehicleAfterRemoval(vehicle,true);
				}
				break;
			case Select:
				data.setSelectedVehicle(vehicle);
				prefStore.setLastVehicleId(vehicle.getId());
				break;
			case SelectThenDelete:
				data.setSelectedVehicle(vehicle);
				data.setPromptUserForDelete(true);
				prefStore.setLastVehicleId(vehicle.getId());
				break;
			default:
				result = false;
				break;
		}
		// The request is cleared only when no setter replaced it during the write, so a newer
		// request stays pending for the next refresh. A failed write also stays pending and is
		// retried on the next refresh.
		if (result) {
			mLock.lock();
			if (mVehicleToProcess == vehicle && mActionToProcess == action) {
				mVehicleToProcess = null;
			}
			mLock.unlock();
		}
		return result;
	}

	@Override
	public void doInBackground(Context context) {
		Log.i("UScan", "Vehicle Profile Data Domain doInBackground");
		Resources resources = context.getResources();
		DomainDataManager ddm = DomainDataManager.getDomainDataManager(context);
		VehicleStore vs = VehicleStore.getVehicleStore(context);
		DiagnosticsItemStore dis = DiagnosticsItemStore.getDiagnosticsItemStore(context);
		SharedPreferencesStore prefStore = SharedPreferencesStore.getStore(context);
		VehicleIdentificationManager vim = VehicleIdentificationManager.getManager(context);

		Data data = new Data();
		// This unlocked null check only decides whether to call processVehicleWrite, which reads
		// the pair again under the lock.
		if (mVehicleToProcess != null) {
			if (!processVehicleWrite(data, vs, prefStore, vim)) {
				setResultState(false);
				// A failed write publishes an empty snapshot along with the false result.
				mData = new Data();
				return;
			}
		}

		List<Vehicle> vehicles = vs.getAllVehicles();
		if (vehicles.size() == 0) {
			//the Garage is empty.
			if (prefStore.getIsFirmwareStoreUpgradeRequired()) {
				prefStore.setIsFirmwareStoreUpgradeRequired(false);
			}
			setResultState(false);
			mData = new Data();
			return;
		}
		// The old snapshot is matched by id only to copy navigation state onto the freshly loaded
		// Vehicle objects.
		List<Vehicle> previousVehicles = mData.getAvailableVehicles();

		int savedSelectedVehicle = prefStore.getLastVehicleId();

		ArrayList<Vehicle> refreshedVehicles = new ArrayList<Vehicle>(vehicles.size());
		for (int j = 0; j < vehicles.size(); j++) {
			Vehicle newVehicle = vehicles.get(j);
			Vehicle oldVehicle = selectVehicleFromListById(previousVehicles, newVehicle.getId());
			if (oldVehicle == null) {
				// this vehicle did not exist in the last pull
				newVehicle.initializeNavigationState(resources);
				resetVehiclePermissionsList(context, newVehicle);
			}
			else {
				newVehicle.setNavigationState(oldVehicle.getNavigationState());
				resetVehiclePermissionsList(context, newVehicle);
			}
			newVehicle.refreshLastScannedDisplays(resources);
			refreshedVehicles.add(newVehicle);
		}
		data.setAvailableVehicles(refreshedVehicles);

		// -1 marks no saved selection; a saved id may also be missing from the list, which leaves
		// the selection null.
		if (savedSelectedVehicle != -1) {
			data.setSelectedVehicle(selectVehicleFromListById(data.getAvailableVehicles(), savedSelectedVehicle));
		}
		if (data.getSelectedVehicle() == null) {
			// we did not find a vehicle with the saved id
			data.setSelectedVehicle(assignDefaultSelectedVehicle(prefStore, vehicles));
		}

		// see if we need to reset all of the vehicles to invalidate the DVDB
		if (prefStore.getIsFirmwareStoreUpgradeRequired()) {
			// The flag is cleared only when every profile update and store write succeeds;
			// otherwise the next refresh tries again.
			if (resetVehiclesForUpgrade(context, vs, data.getAvailableVehicles())) {
				prefStore.setIsFirmwareStoreUpgradeRequired(false);
			}
		}

		Vehicle selected = data.getSelectedVehicle();
		if (selected != null) {
			ddm.safeCommitDVDBProfile(context, data);
			// Counts start at zero and stay there unless a finished quick check supplies them.
			data.setCommonCount(0);
			data.setOEMCount(0);
			ActivityLogEntry qc = selected.getLastLogQuickCheckLogEntry();
			// Only a quick check whose result state is not NotComplete, Error or Scanning
			// contributes counts.
			if (qc != null && qc.getLogEntryResultState() != ActivityLogEntry.LogEntryResultState.NotComplete &&
					qc.getLogEntryResultState() != ActivityLogEntry.LogEntryResultState.Error &&
					qc.getLogEntryResultState() != ActivityLogEntry.LogEntryResultState.Scanning) {
				DiagnosticsItem diagnosticsItem = qc.getDiagnosticsItem();
				if (diagnosticsItem != null) {
					List<DiagnosticsItemAttribute> attributes = dis.getAttributes(qc.getDiagnosticsItem());
					for (DiagnosticsItemAttribute a : attributes) {
						if (a.getDiagnosticsItemCategory().getId().equals("OEMCOUNT")) {
							// An attribute value of "3" gives a count of 3; a non-numeric value
							// makes parseInt throw NumberFormatException.
							data.setOEMCount(Integer.parseInt(a.getValue()));
						} else if (a.getDiagnosticsItemCategory().getId().equals("GENERICCOUNT")) {
							data.setCommonCount(Integer.parseInt(a.getValue()));
						}
					}
					// reload the item from the store instead of using the cached one
					diagnosticsItem = dis.getItemById(diagnosticsItem.getId());
					qc.setDiagnosticsItem(diagnosticsItem);
				}
			}
			ActivityLogEntry activityLogEntry = selected.getLastLogEntry();
			if (activityLogEntry != null) {
				DiagnosticsItem diagnosticsItem = activityLogEntry.getDiagnosticsItem();
				if (diagnosticsItem != null) {
					// reload the item from the store instead of using the cached one
					diagnosticsItem = dis.getItemById(diagnosticsItem.getId());
					activityLogEntry.setDiagnosticsItem(diagnosticsItem);
				}
			}

			// Modules are read from the store on every refresh, not kept from the previous
			// snapshot.
			selected.setModules(vs.getVehicleModules(selected));

			List<BasicNameValuePair> quickSpecs = new ArrayList<BasicNameValuePair>(10);
			Collection<VehicleAttribute> attributes = selected.getAttributes();
			// An ORMLite lazy collection iterates over an open database cursor, so its iterator is
			// closed explicitly after the loop; close errors are ignored.
			if (attributes != null && attributes instanceof LazyForeignCollection) {
				// this is a lazy list
				CloseableIterator<VehicleAttribute> lazy = ((LazyForeignCollection)attributes).iterator();
				while (lazy.hasNext()) {
					VehicleAttribute attribute = lazy.next();
					quickSpecs.add(new BasicNameValuePair(attribute.getTitle(), attribute.getValue()));
				}
				try {
					lazy.close();
				} catch (SQLException e) {
					// do nothing
				}
			}
			else if (attributes != null) {
				// this is a standard collection
				for (VehicleAttribute attribute : attributes) {
					quickSpecs.add(new BasicNameValuePair(attribute.getTitle(), attribute.getValue()) );
				}
			}
			// Pairs are title and value, in the attribute collection's order.
			data.setQuickSpecs(quickSpecs);
		}
		// Readers keep seeing the previous snapshot until this assignment, so they never see a
		// half-built Data.
		mData = data;
		setResultState(true);
	}

	/**
	 * Returns false without touching any vehicle when LeoInterface cannot be initialized. The
	 * runnable stops at the first failed profile update. Vehicles are marked upgrade-required and
	 * saved only when overrideExecuteDVDBRelatedCode returns true and the result state is still
	 * true after it returns; the first failed save makes the whole call fail.
	 */
	private boolean resetVehiclesForUpgrade(Context context, VehicleStore vs, List<Vehicle> vehicles) {
		boolean result = false;
		try {
			LeoInterface.getLeoInterface(context);
		} catch (LeoException e) {
			Log.e("UScan", "Leo Interface Initialization Failed.", e);
			return false;
		}
		BooleanAsyncResultState runnableResultState = new BooleanAsyncResultState<>();
		// Starts as true so a list in which no vehicle has a profile counts as success.
		runnableResultState.setResultState(true);
		Runnable updateRunnable = new Runnable()
		{
			@Override
			public void run() {
				for (Vehicle vehicle : vehicles) {
					VehicleProfile profile = vehicle.getProfile();
					if (profile != null) {
						try {
							Log.i("UScan", "Updating profile for: " + vehicle.toString());
							profile.update();
						} catch (Exception e) {
							runnableResultState.setResultState(false);
							Log.e("UScan", "Profile update failed for: " + vehicle.toString(), e);
						}
					}
					if (!runnableResultState.getResultState()) {
						break;
					}
				}
			}
		};
		DomainDataManager ddm = DomainDataManager.getDomainDataManager(context);
		if (ddm.overrideExecuteDVDBRelatedCode(updateRunnable)) {
		    result = runnableResultState.getResultState();
			if (result) {
				for (Vehicle vehicle : vehicles) {
					vehicle.setIsUpgradeRequired(true);
					if (!vs.updateVehicle(vehicle)) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Linear search by id that returns the first match, or null when no vehicle has that id.
	 */
	private Vehicle selectVehicleFromListById(List<Vehicle> vehicles, int id) {
		for (Vehicle v : vehicles) {
			if (v.getId() == id) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Saves the chosen id as a side effect. doInBackground returns early on an empty garage, so
	 * the null branch is not reached from there.
	 */
	private Vehicle assignDefaultSelectedVehicle(SharedPreferencesStore prefStore, List<Vehicle> list) {
		Vehicle defaultVehicle = null;
		if (list.size() > 0) {
			defaultVehicle = list.get(0);
			prefStore.setLastVehicleId(defaultVehicle.getId());
		} else {
			Log.e("UScan", "Vehicle profile loaded with no active vehicles.");
		}
		return defaultVehicle;
	}


	/**
	 * Installs an empty list, fills it, then sets it again. A category is always granted when its
	 * licence is not PURCHASE_REQUIRED; otherwise the product catalog must grant it for the
	 * permanent vehicle id. For example, if only ABS needs a purchase and the catalog denies it,
	 * the list is [2, 3, 1].
	 */
	private void resetVehiclePermissionsList(Context context, Vehicle vehicle) {
		final List<Integer> categories = new LinkedList<Integer>();
		vehicle.getNavigationState().setNavigationPermissions(categories);
		ProductManager productManager = ProductManager.getManager(context);
		ProductCatalog productCatalog = productManager.getProductCatalog();
		int permanentVehicleId = vehicle.getDataBlock().getPermanentVehicleID();
		

		// manufacturer (powertrain) category
		if (AppConstants.PRODUCT_LICENSE.LICENSE_POWERTRAIN.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
			if (productCatalog.doesVehicleHaveCategoryAccess(permanentVehicleId, 2)) {
				categories.add(2);
			}
		} else {
			categories.add(2);
			Log.d("devuser","CATEGORY_MANUFACTURER");
		}

		// code connect category
		if (AppConstants.PRODUCT_LICENSE.LICENSE_CODECONNECT.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
			if (productCatalog.doesVehicleHaveCategoryAccess(permanentVehicleId, 3)) {
				categories.add(3);
			}
		} else {
			categories.add(3);
			Log.d("devuser","CATEGORY_CODE_CONNECT");
		}

		// ABS category
		if (AppConstants.PRODUCT_LICENSE.LICENSE_ABS.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
			if (productCatalog.doesVehicleHaveCategoryAccess(permanentVehicleId, 0)) {
				categories.add(0);
			}
		}
		else {
			categories.add(0);
		}
		// airbag category
		if (AppConstants.PRODUCT_LICENSE.LICENSE_AIRBAG.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
			if (productCatalog.doesVehicleHaveCategoryAccess(permanentVehicleId, 1)) {
				categories.add(1);
			}
		}
		else {
			categories.add(1);
		}
		vehicle.getNavigationState().setNavigationPermissions(categories);
	}

	/**
	 * Empty callback: this domain ignores code reads.
	 */
	@Override
	public void readCodesComplete(LeoException e) {

	}

	@Override
	public void eraseCodesComplete(LeoException e, boolean fromLogScreen) {

	}

	@Override
	public void liveDataUpdate(PIDMapEntry pid, PIDValues value) {

	}

	@Override
	public void liveDataError(PIDMapEntry pid) {

	}

	@Override
	public void quickCheckComplete(LeoException e) {

	}

	@Override
	public void loadProgramComplete(boolean success, boolean cancelled) {
		// The cancelled argument is ignored, and the application context is used because the
		// callback receives none. The flag only takes effect on a later doInBackground.
		if (success) {
			SharedPreferencesStore prefs = SharedPreferencesStore.getStore(DomainDataManager.getApplicationContext());
			prefs.setIsFirmwareStoreUpgradeRequired(true);
		}
	}

	@Override
	public void vehicleIdComplete(LeoException e) {

	}

	@Override
	public void setSerialNumberComplete(boolean success) {

	}

	@Override
	public void setBrandComplete(boolean success) {

	}

	@Override
	public void discoverGlobalAddressesComplete(LeoException e) {

	}

	@Override
	public void discoverModulesComplete(LeoException e) {

	}

	@Override
	public void validatePidsComplete(LeoException e) {

	}

	@Override
	public void validatePidsCompleteCustom(LeoException e) {

	}

	@Override
	public void calibrateVSAComplete(LeoException e) {

	}

	@Override
	public void autoIdComplete(LeoException e) {

	}

	@Override
	public void setPermanentVehicleIdComplete(LeoException e) {

	}

	@Override
	public void cancelOperationComplete() {

	}

	@Override
	public void connectionAttemptComplete(Integer result, VCIConnection vci, UScanDevice device) {

	}

	@Override
	public void connectionClosed() {

	}

	@Override
	public void activeTaskProgress(ConnectionActivityState state) {

	}

	@Override
	public void notifyPowerIsLow(float voltage, long timeUntilVoltageDrop) {

	}

	@Override
	public boolean requiresActivePing() {
		// Returns false, so this delegate never asks the connection to keep an active ping.
		return false;
	}

	@Override
	public String getKey() {
		return KEY;
	}

	/**
	 * Snapshot built by doInBackground and swapped into mData whole. The constructor clears the
	 * inherited DVDB lock flag.
	 */
	public static class Data extends SelectedVehicleData {
		private List<Vehicle> mAvailableVehicles = new ArrayList<Vehicle>();
		private List<BasicNameValuePair> mQuickSpecs = new ArrayList<BasicNameValuePair>(10);
		private int mOEMCount;
		private int mCommonCount;
		private boolean mPromptUserForDelete = false;

		public Data() {
			super();
			mIsDVDBLocked = false;
		}

		public boolean getPromptUserForDelete() {
			return mPromptUserForDelete;
		}
		public void setPromptUserForDelete(boolean promptUserForDelete) {
			this.mPromptUserForDelete = promptUserForDelete;
		}

		public List<BasicNameValuePair> getQuickSpecs() {
			return mQuickSpecs;
		}

		public void setQuickSpecs(List<BasicNameValuePair> quickSpecs) {
			this.mQuickSpecs = quickSpecs;
		}

		public void addQuickSpec(BasicNameValuePair item) {
			mQuickSpecs.add(item);
		}

		public List<Vehicle> getAvailableVehicles() { return mAvailableVehicles; }
		public void setAvailableVehicles(List<Vehicle> vehicles) {
			mAvailableVehicles = vehicles;
		}
		public void addAvailableVehicle(Vehicle vehicle) { mAvailableVehicles.add(vehicle); }
		public void removeAvailableVehicle(Vehicle vehicle) { mAvailableVehicles.remove(vehicle); }

		public int getOEMCount() { return mOEMCount; }
		public void setOEMCount(int count) { mOEMCount = count; }

		public int getCommonCount() { return mCommonCount; }
		public void setCommonCount(int count) { mCommonCount = count; }

		/**
		 * Compares VINs ignoring case and skips the vehicle whose id is vId. For example, VIN
		 * "abc" with vId 3 matches a stored "ABC" on vehicle 5. A null or empty VIN always returns
		 * false.
		 */
		public boolean doesThisVinExistOnAnotherVehicle(String vin, int vId) {
			if (vin != null && vin.length() > 0) {
				for (Vehicle vehicle : mAvailableVehicles) {
					if (vin.equalsIgnoreCase(vehicle.getDataBlock().getVIN()) && vId != vehicle.getId()) {
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Pending operation that processVehicleWrite applies to mVehicleToProcess.
	 */
	private enum Action {
		Create,
		Update,
		Delete,
		Select,
		SelectThenDelete,
		UpdateNoSelect
	}
}
