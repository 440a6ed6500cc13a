/*
 * Persists the app's settings in one private SharedPreferences file and keeps a few of them cached
 * in fields. Callers get the process-wide instance through getStore. The constructor either writes
 * first-run defaults, guarded by DEFAULTS_SET, or rebuilds the cached unit system and firmware
 * records from storage, merging stored firmware info with versions built into the app's resources.
 * Most getters read the file directly, while getSystemOfUnits and the two firmware getters return
 * in-memory copies that their setters and setLatestFirmwareVersionInformation write back. Indexed
 * lists of check flags and PID items are stored as one key per field per index, with a separate
 * count key that bounds reads.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.entities.PIDValueType;
import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.FirmwareInformationProvider;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Preference store class using singleton pattern
 *
 */
public class SharedPreferencesStore implements FirmwareInformationProvider {
	/**
	 * Sentinel for "no vehicle": it is the default getLastVehicleId returns and the only value
	 * isVehicleIdValid rejects.
	 */
	public static final int INVALID_VEHICLE_ID = -1;
	public static final int INVALID_DIAGNOSTICS_ITEM_ID = -1;
	/**
	 * Stored with putLong, so it must be read with getLong; -1 marks a manifest that was never
	 * fetched or was cleared by resetStore.
	 */
	public static final int INVALID_WEBCLIENT_MANIFEST_REFRESHDATE = -1;
	public static final int INVALID_ACTIVITY_LOG_ENTRY_ID = -1;
	
	/**
	 * Name of the private preferences file; every key below lives in this one file.
	 */
	private static final String PREFERENCES_FILE_NAME = "com.belralix.uscan.sharedpreferences";
	
	private static final String EULA_ACCEPTED_KEY = "EULA_ACCEPTED";
	private static final String MOTOR_ACCEPTED_KEY = "MOTOR_ACCEPTED";
	private static final String DONGLE_CONNECTED_KEY = "DONGLE_CONNECTED";
	private static final String LAST_SELECTED_USCAN_DEVICE_ADDRESS_KEY = "LAST_SELECTED_USCAN_DEVICE_ADDRESS";
	private static final String ACTIVE_USCAN_DEVICE_SERIAL_NUMBER_KEY = "ACTIVE_USCAN_DEVICE_SERIAL_NUMBER_KEY";
	private static final String ACTIVE_USCAN_DEVICE_BRAND_KEY = "ACTIVE_USCAN_DEVICE_BRAND_KEY";
	private static final String PRODUCT_USER_ID_KEY = "PRODUCT_USER_ID_KEY";
	private static final String LAST_SELECTED_VEHICLE_ID_KEY = "LAST_SELECTED_VEHICLE_ID";
	private static final String FREE_PURCHASE_VEHICLE_ID_KEY = "FREE_PURCHASE_VEHICLE_ID_KEY";
	
	private static final String EXECUTING_ACTIVITY_LOG_ENTRY_KEY = "EXECUTING_ACTIVITY_LOG_ENTRY_KEY";
	private static final String WEBCLIENT_MANIFEST_REFRESHDATE_KEY = "WEBCLIENT_MANIFEST_REFRESHDATE";
	private static final String LAST_APPLICATION_VERSION_KEY = "LAST_APPLICATION_VERSION_KEY";
	private static final String WEBCLIENT_MANIFEST_KEY = "WEBCLIENT_MANIFEST";
	private static final String WEBCLIENT_MANIFEST_APP_VERSION_KEY = "WEBCLIENT_MANIFEST_APP_VERSION";
	private static final String APPLICATION_IDENTITY_KEY = "APPLICATION_IDENTITY";
	
	private static final String FIRMWARE_STORE_UPGRADE_REQUIRED_KEY = "FIRMWARE_STORE_UPGRADE_REQUIRED";
	private static final String FIRMWARE_REQUIRED_VERSION_KEY = "FIRMWARE_REQUIRED_VERSION";
	private static final String FIRMWARE_AVAILABLE_VERSION_KEY = "FIRMWARE_AVAILABLE_VERSION";
	private static final String SYSTEM_OF_UNITS_KEY = "SYSTEM_OF_UNITS";
	
	private static final String DATASTREAM_LIVE_STANDARD_MODULEID_KEY = "DATASTREAM_LIVE_CUSTOM_MODULEID_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_SVDBKEY_KEY = "DATASTREAM_LIVE_CUSTOM_SVDBKEY_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_ISGRAPHABLE_KEY = "DATASTREAM_LIVE_CUSTOM_ISGRAPHABLE_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_VALUETYPE_KEY = "DATASTREAM_LIVE_CUSTOM_VALUETYPE_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_LONGNAME_KEY = "DATASTREAM_LIVE_CUSTOM_LONGNAME_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_ENGLISHUNITS_KEY = "DATASTREAM_LIVE_CUSTOM_ENGLISHUNITS_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_SHORTNAME_KEY = "DATASTREAM_LIVE_CUSTOM_SHORTNAME_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_METRICUNITS_KEY = "DATASTREAM_LIVE_CUSTOM_METRICUNITS_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_CHECK_KEY = "DATASTREAM_LIVE_CUSTOM_CHECK_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_ARRAY_COUNT_KEY = "DATASTREAM_LIVE_CUSTOM_ARRAY_COUNT_KEY";
	private static final String DATASTREAM_LIVE_STANDARD_CHECK_COUNT_KEY = "DATASTREAM_LIVE_CUSTOM_CHECK_COUNT_KEY";
	
	private static final String DATASTREAM_LIVE_CUSTOM_MODULEID_KEY = "DATASTREAM_LIVE_CUSTOM_MODULEID_KEY";
	private static final String DATASTREAM_LIVE_CUSTOM_SVDBKEY_KEY = "DATASTREAM_LIVE_CUSTOM_SVDBKEY_KEY";
	private static final String DATASTREAM_LIVE_CUSTOM_ISGRAPHABLE_KEY = "DATASTREAM_LIVE_CUSTOM_ISGRAPHABLE_KEY";
	private static final String DATASTREAM_LIVE_CUSTOM_VALUETYPE_KEY = "DATASTREAM_LIVE_CUSTOM_VALUETYPE_KEY";
	private static final String DATASTREAM_LIVE_CUSTOM_LONGNAME_KEY = "DATASTREAM_LIVE_CUSTOM_LONGNAME_KEY";
	private static final String DATASTREAM_LIVE_CUSTOM_ENGLISHUNITS_KEY = "DATASTREAM_LIVE_CUSTOM_ENGLISHUNITS_KEY";
	private static final String DATASTREAM_LIVE_CUSTOM_SHORTNAME_KEY = "DATASTREAM_LIVE_CUSTOM_SHORTNAME_KEY";
	private static final String DATASTREAM_LIVE_CUSTOM_METRICUNITS_KEY = "DATASTREAM_LIVE_CUSTOM_METRICUNITS_KEY";
	/**
	 * Base for the check-flag keys; each flag is stored under this base plus "_" and its index, so
	 * index 2 becomes "DATASTREAM_LIVE_CUSTOM_CHECK_KEY_2".
	 */
	private static final String DATASTREAM_LIVE_CUSTOM_CHECK_KEY = "DATASTREAM_LIVE_CUSTOM_CHECK_KEY";
	private static final String DATASTREAM_LIVE_CUSTOM_ARRAY_COUNT_KEY = "DATASTREAM_LIVE_CUSTOM_ARRAY_COUNT_KEY";
	private static final String DATASTREAM_LIVE_CUSTOM_CHECK_COUNT_KEY = "DATASTREAM_LIVE_CUSTOM_CHECK_COUNT_KEY";
	
	private static final String DATASTREAM_RECORD_LIST_NAME_KEY = "DATASTREAM_RECORD_LIST_NAME_KEY";
	private static final String DATASTREAM_RECORD_LIST_NAME_COUNT_KEY = "DATASTREAM_RECORD_LIST_NAME_COUNT_KEY";
	private static final String DATASTREAM_RECORD_ARRAY_LIST_KEY = "DATASTREAM_RECORD_ARRAY_LIST_KEY";	
	private static final String DATASTREAM_RECORD_LIST_ARRAY_COUNT_KEY = "DATASTREAM_RECORD_LIST_ARRAY_COUNT_KEY";
	
	private static final String MODULE_NAME_KEY = "MODULE_NAME_KEY";	
	private static final String MODULE_POSITION_KEY = "MODULE_POSITION_KEY";
	private static final String ON_ITEM_CLICK_POSITION_KEY = "ON_ITEM_CLICK_POSITION_KEY";
	
	/**
	 * Marker set true on first run; while it is false or absent, the constructor takes the
	 * first-run branch and overwrites stored settings with defaults.
	 */
	private static final String DEFAULTS_SET_KEY = "DEFAULTS_SET";
	
	// Member variables
	private Context mContext;
	private SharedPreferences sharedPreferences;
	
	/**
	 * Lazily created single instance, guarded by the synchronized getStore.
	 */
	private static SharedPreferencesStore singletonStore = null;	
	
	/**
	 * Cached unit system; getSystemOfUnits returns this field rather than re-reading
	 * SYSTEM_OF_UNITS_KEY, so the constructor and setSystemOfUnits keep the two in step.
	 */
	private LeoConversionUnits systemOfUnits;
	/**
	 * Firmware records held in memory and mirrored as JSON under the FIRMWARE_*_VERSION keys; the
	 * getters hand out these same objects.
	 */
	private FirmwareUpdateInfo availableFirmwareUpdateInfo;
	private FirmwareUpdateInfo requiredFirmwareUpdateInfo;
	
	public SharedPreferencesStore(Context context) {
		// Keeps the application context, so the singleton, which lives for the whole process,
		// holds no reference to the caller's Activity.
		this.mContext = context.getApplicationContext();
		this.sharedPreferences =  this.mContext.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
		
		Gson gson = new Gson();
		
		boolean defaultsSet = sharedPreferences.getBoolean(DEFAULTS_SET_KEY, false);
		
		// First-run branch: every default is queued on one editor and written by a single commit.
		if( !defaultsSet ) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			// Add required default values
			editor.putBoolean(DEFAULTS_SET_KEY, true);
			editor.putBoolean(EULA_ACCEPTED_KEY, false);
			editor.putInt(LAST_SELECTED_VEHICLE_ID_KEY, INVALID_VEHICLE_ID);
			// In SharedPreferences, putting null removes the key, so the matching getters fall
			// back to their null default.
			editor.putString(LAST_SELECTED_USCAN_DEVICE_ADDRESS_KEY, null);
			editor.putString(PRODUCT_USER_ID_KEY, null);
			editor.putInt(EXECUTING_ACTIVITY_LOG_ENTRY_KEY, INVALID_ACTIVITY_LOG_ENTRY_ID);
			
			editor.putLong(WEBCLIENT_MANIFEST_REFRESHDATE_KEY, INVALID_WEBCLIENT_MANIFEST_REFRESHDATE);
			editor.putString(WEBCLIENT_MANIFEST_KEY, null);
			editor.putString(WEBCLIENT_MANIFEST_APP_VERSION_KEY, null);
			// A random UUID becomes the install id; it stays fixed until resetStore replaces it.
			editor.putString(APPLICATION_IDENTITY_KEY, generateUUIDString());
			
			// Default to disabled firmware upgrade flow
			editor.putBoolean(FIRMWARE_STORE_UPGRADE_REQUIRED_KEY, false);
			
			// These two calls fill the fields that the JSON and name() calls below serialize, so
			// they must run before those lines.
			initializeFirmwareVersionFromResources(context);
			initializeSystemOfUnits();
			
			editor.putString(FIRMWARE_REQUIRED_VERSION_KEY, gson.toJson(requiredFirmwareUpdateInfo));
			editor.putString(FIRMWARE_AVAILABLE_VERSION_KEY, gson.toJson(availableFirmwareUpdateInfo));
			editor.putString(SYSTEM_OF_UNITS_KEY, systemOfUnits.name());
			editor.commit();
		} else {
			// Existing store: the stored unit name is parsed back to the enum, with ENGLISH used
			// if the key is absent.
			String preferredSystemOfUnitsStr = sharedPreferences.getString(SYSTEM_OF_UNITS_KEY, LeoConversionUnits.ENGLISH.name());
			
			try {
				// valueOf throws IllegalArgumentException for a name that is no longer a constant;
				// the catch then falls back to ENGLISH without rewriting the stored value.
				this.systemOfUnits = LeoConversionUnits.valueOf(preferredSystemOfUnitsStr);
			} catch (Exception e) {
				// Failed to parse stored value, fallback to default
				Log.e("UScan", "Could not re-create preferred system of units. Using default.", e);
				initializeSystemOfUnits();
			}
			
			// Built-in versions are loaded first on every start, so they act as the floor that
			// stored records must beat.
			initializeFirmwareVersionFromResources(context);
			
			String requiredFirmwareJson = sharedPreferences.getString(FIRMWARE_REQUIRED_VERSION_KEY, "");
			String availableFirmwareJson = sharedPreferences.getString(FIRMWARE_AVAILABLE_VERSION_KEY, "");
			
			// Both strings must be non-empty; if either is missing, neither stored record is used
			// and both stay at the built-in values.
			if( (requiredFirmwareJson.length() > 0) && (availableFirmwareJson.length() > 0) ) {
				// A stored string of "null" deserializes to null, so compareTo throws and control
				// lands in the catch, leaving the built-in records in place.
				try {
					FirmwareUpdateInfo tempAvailablFirmwareUpdateInfo = gson.fromJson(availableFirmwareJson, FirmwareUpdateInfo.class);
					FirmwareUpdateInfo tempRequiredFirmwareUpdateInfo = gson.fromJson(requiredFirmwareJson, FirmwareUpdateInfo.class);
					
					// Only overwrite defaults if the newly constructed data is greater
					// than the initialized values
					if( tempAvailablFirmwareUpdateInfo.compareTo(availableFirmwareUpdateInfo) > 0 )
					{
						// A stored record replaces the built-in one only when
						// FirmwareUpdateInfo.compareTo ranks it strictly higher. An equal or lower
						// stored record, for example one saved before an app update that bundles
						// newer firmware, is dropped in favor of the resources.
						availableFirmwareUpdateInfo = tempAvailablFirmwareUpdateInfo;
					}
					
					if( tempRequiredFirmwareUpdateInfo.compareTo(requiredFirmwareUpdateInfo) > 0 )
					{
						requiredFirmwareUpdateInfo = tempRequiredFirmwareUpdateInfo;
					}					
				} catch (Exception e) {
					// Don't fail, they have the built-in application defaults to work from
					Log.e("UScan", "Could not re-create available/required firmware. Using application initial on-board versions.", e);
				}
			}
		}
	}
	
	/**
	 * ENGLISH is the default for first run, for resetStore and for an unparseable stored name.
	 */
	private void initializeSystemOfUnits() {
		systemOfUnits =  LeoConversionUnits.ENGLISH;
	}
	
	/**
	 * Builds both firmware records from resources. Each numeric string must be a decimal int, or
	 * Integer.parseInt throws NumberFormatException out of the constructor.
	 */
	private void initializeFirmwareVersionFromResources(Context context) {
		Resources resources = context.getResources();
		
		// Always set default versions to built-in values
		int availableMajorVersion = Integer.parseInt(resources.getString(R.string.FUI_MAJOR_VERSION));
		int availableMinorVersion = Integer.parseInt(resources.getString(R.string.FUI_MINOR_VERSION));
		String availableRamHexFile = resources.getString(R.string.FUI_RAM_HEX_FILE);
		String availableRomHexFile = resources.getString(R.string.FUI_ROM_HEX_FILE);
		String[] availableBlockedBootloaderVersionStrings = resources.getStringArray(R.array.FUI_BOOTLOADER_VERSION_BLOCKED);
		
		int[] availableBlockedBootloaderVersions = new int[availableBlockedBootloaderVersionStrings.length];
		
		// Converts the blocked bootloader list entry by entry; an empty resource array yields an
		// empty int array.
		for( int i = 0; i < availableBlockedBootloaderVersions.length; i++ ) {
			availableBlockedBootloaderVersions[i] = Integer.parseInt(availableBlockedBootloaderVersionStrings[i]); 
		}
		
		// The fifth and sixth arguments are location and mandatory, in the order
		// setLatestFirmwareVersionInformation uses, so built-in firmware gets location 1 and is
		// not mandatory.
		this.availableFirmwareUpdateInfo = new FirmwareUpdateInfo(availableMajorVersion, availableMinorVersion, availableRamHexFile, availableRomHexFile, 1, false, availableBlockedBootloaderVersions);
		
		int requiredMajorVersion = Integer.parseInt(resources.getString(R.string.FUI_MAJOR_VERSION_REQUIRED));
		int requiredMinorVersion = Integer.parseInt(resources.getString(R.string.FUI_MINOR_VERSION_REQUIRED));
		
		// Differs from the available record only in its version numbers: it reuses the same hex
		// file names and the same blocked-bootloader array instance.
		this.requiredFirmwareUpdateInfo = new FirmwareUpdateInfo(requiredMajorVersion, requiredMinorVersion, availableRamHexFile, availableRomHexFile, 1, false, availableBlockedBootloaderVersions);
	}
	
	/**
	 * Only the first call's context is used to build the store; later calls ignore their argument.
	 * The synchronized method keeps two threads from both constructing it.
	 */
	public synchronized static SharedPreferencesStore getStore(Context context) {
		if( singletonStore == null ) {
			singletonStore = new SharedPreferencesStore(context);
		}
		
		return singletonStore;
	}
	
	/**
	 * Updates the available record in place, field by field, leaving its mandatory flag and
	 * blocked-bootloader versions as they were.
	 */
	@Override
	public void setLatestFirmwareVersionInformation(int majorVersion, int minorVersion, String ramHexFile, String romHexFile, int firmwareLocation, boolean firmwareMandatory) {
		availableFirmwareUpdateInfo.location = firmwareLocation;
		availableFirmwareUpdateInfo.romHexFile = romHexFile;		
		availableFirmwareUpdateInfo.ramHexFile = ramHexFile;		
		availableFirmwareUpdateInfo.minor = minorVersion;		
		availableFirmwareUpdateInfo.major = majorVersion;
		
		//If this firmware is mandatory, it now becomes the new required version
		if( firmwareMandatory ) {
			// A copy, so a later non-mandatory version changes the available info alone.
			requiredFirmwareUpdateInfo = new FirmwareUpdateInfo(majorVersion, minorVersion, ramHexFile, romHexFile, firmwareLocation,
					availableFirmwareUpdateInfo.mandatory, availableFirmwareUpdateInfo.blockedBootloaderVersions);
		}
		
		// Serialize
		Gson gson = new Gson();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// Both records are rewritten even when only the available one changed, so storage always
		// matches the fields.
		editor.putString(FIRMWARE_REQUIRED_VERSION_KEY, gson.toJson(requiredFirmwareUpdateInfo));
		editor.putString(FIRMWARE_AVAILABLE_VERSION_KEY, gson.toJson(availableFirmwareUpdateInfo));
		
		editor.commit();
	}
	
	public LeoConversionUnits getSystemOfUnits() {
		return systemOfUnits;
	}

	/**
	 * The field is assigned before the write, so a null argument is stored in the field and then
	 * throws NullPointerException from name().
	 */
	public void setSystemOfUnits(LeoConversionUnits systemOfUnits) {
		this.systemOfUnits = systemOfUnits;
		this.sharedPreferences.edit().putString(SYSTEM_OF_UNITS_KEY, this.systemOfUnits.name()).commit();
	}
	
	public boolean getEulaAccepted() {
		// False both when declined and when never written.
		return sharedPreferences.getBoolean(EULA_ACCEPTED_KEY, false);
	}
	
	public void setEulaAccepted(boolean eulaAccepted) {
		sharedPreferences.edit().putBoolean(EULA_ACCEPTED_KEY, eulaAccepted).commit();
	}
	
	public boolean getMotorAccepted() {
		// The first-run defaults never write this key, so false here also means it was never set.
		return sharedPreferences.getBoolean(MOTOR_ACCEPTED_KEY, false);
	}
	
	public void setMotorAccepted(boolean motorAccepted) {
		sharedPreferences.edit().putBoolean(MOTOR_ACCEPTED_KEY, motorAccepted).commit();
	}
	
	public boolean getDongleConnected() {
		return sharedPreferences.getBoolean(DONGLE_CONNECTED_KEY, false);
	}
	
	public void setDongleConnected(boolean dongleConnected) {
		sharedPreferences.edit().putBoolean(DONGLE_CONNECTED_KEY, dongleConnected).commit();
	}
	
	public int getExecutingActivityLogEntryId() {
		// Returns -1 both after first run and after resetStore.
		return sharedPreferences.getInt(EXECUTING_ACTIVITY_LOG_ENTRY_KEY, INVALID_ACTIVITY_LOG_ENTRY_ID);
	}
	
	public void setExecutingActivityLogEntryId(int entryId) {
		sharedPreferences.edit().putInt(EXECUTING_ACTIVITY_LOG_ENTRY_KEY, entryId).commit();
	}
	
	public int getLastVehicleId() {
		return sharedPreferences.getInt(LAST_SELECTED_VEHICLE_ID_KEY, INVALID_VEHICLE_ID);
	}
	
	public void setLastVehicleId(int vehicleId) {
		sharedPreferences.edit().putInt(LAST_SELECTED_VEHICLE_ID_KEY, vehicleId).commit();
	}
	
	public String getApplicationInstallId() {
		// Written by first run and by resetStore, so its value changes after every reset.
		return sharedPreferences.getString(APPLICATION_IDENTITY_KEY, null);
	}
	
	public boolean getIsFirmwareStoreUpgradeRequired() {
		return sharedPreferences.getBoolean(FIRMWARE_STORE_UPGRADE_REQUIRED_KEY, false);
	}
	
	public void setIsFirmwareStoreUpgradeRequired(boolean firmwareStoreUpgradeRequired) {
		sharedPreferences.edit().putBoolean(FIRMWARE_STORE_UPGRADE_REQUIRED_KEY, firmwareStoreUpgradeRequired).commit();
	}
	
	public String getLastDeviceAddress() {
		// Null after first run and after resetStore, since both remove the key.
		return sharedPreferences.getString(LAST_SELECTED_USCAN_DEVICE_ADDRESS_KEY, null);
	}
	
	public void setLastDeviceAddress(String deviceAddress) {
		sharedPreferences.edit().putString(LAST_SELECTED_USCAN_DEVICE_ADDRESS_KEY, deviceAddress).commit();
	}
	
	public String getActiveDeviceSerialNumber() {
		// Neither first run nor resetStore touches this key, so it survives a reset.
		return sharedPreferences.getString(ACTIVE_USCAN_DEVICE_SERIAL_NUMBER_KEY, null);
	}
	
	public void setActiveDeviceSerialNumber(String serialNumber) {
		sharedPreferences.edit().putString(ACTIVE_USCAN_DEVICE_SERIAL_NUMBER_KEY, serialNumber).commit();
	}
	
	public int getActiveDeviceBrand() {
		// 0 when no brand was ever stored.
		return sharedPreferences.getInt(ACTIVE_USCAN_DEVICE_BRAND_KEY, 0);
	}
	
	public void setActiveDeviceBrand(int brand) {
		sharedPreferences.edit().putInt(ACTIVE_USCAN_DEVICE_BRAND_KEY, brand).commit();
	}
	
	public String getProductUserId() {
		// First run removes this key, but resetStore leaves it as it is.
		return sharedPreferences.getString(PRODUCT_USER_ID_KEY, null);
	}
	
	public void setProductUserId(String userId) {
		sharedPreferences.edit().putString(PRODUCT_USER_ID_KEY, userId).commit();
	}
	
	public FirmwareUpdateInfo getAvailableFirmwareUpdateInfo() {
		// Returns the live record; changes a caller makes to it are seen by the store but not
		// saved until the next serialization.
		return this.availableFirmwareUpdateInfo;
	}
	
	public FirmwareUpdateInfo getRequiredFirmwareUpdateInfo() {
		return this.requiredFirmwareUpdateInfo;
	}
	
	public boolean isVehicleIdValid(int vehicleId) {
		// Only -1 is rejected; 0 or any other negative number counts as valid.
		return vehicleId != INVALID_VEHICLE_ID;
	}
	
	public long getServiceManifestRefreshDate() {
		return sharedPreferences.getLong(WEBCLIENT_MANIFEST_REFRESHDATE_KEY, INVALID_WEBCLIENT_MANIFEST_REFRESHDATE);
	}
	
	public String getServiceManifest() {
		return sharedPreferences.getString(WEBCLIENT_MANIFEST_KEY, null);
	}
	
	public String getServiceManifestAppVersion() {
		// Holds the versionName recorded when setServiceManifest last stored a manifest; null
		// until then or after resetStore.
		return sharedPreferences.getString(WEBCLIENT_MANIFEST_APP_VERSION_KEY, null);
	}
	
	public int getLastApplicationVersion() {
		// The default 0 equals what getCurrentApplicationVersion reports when the package lookup
		// fails.
		return sharedPreferences.getInt(LAST_APPLICATION_VERSION_KEY, 0);
	}
	
	public void setLastApplicationVersion(int version) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(LAST_APPLICATION_VERSION_KEY, version);
		editor.commit();
	}
	
	/**
	 * The three values are committed together only after the package lookup succeeds; if it
	 * throws, nothing is written and the previous manifest stays.
	 */
	public void setServiceManifest(String serviceManifest, long refreshDate) {
		PackageInfo packageInfo;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(WEBCLIENT_MANIFEST_KEY, serviceManifest);
			editor.putLong(WEBCLIENT_MANIFEST_REFRESHDATE_KEY, refreshDate);
			editor.putString(WEBCLIENT_MANIFEST_APP_VERSION_KEY, packageInfo.versionName);
			editor.commit();
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public int getCurrentApplicationVersion() {
		int currentVersionCode = 0;
		
		try {
			// Returns the installed package's versionCode, or 0 if its own package cannot be
			// found.
			currentVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			currentVersionCode = 0;
		}
		
		return currentVersionCode;
	}
	
	/**
	 * Rewrites most first-run defaults, but leaves the product user id, motor and dongle flags,
	 * device serial and brand, positions, module names and list keys untouched. Firmware records
	 * are saved from the current fields rather than reloaded from resources.
	 */
	public void resetStore() {
		Gson gson = new Gson();
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		// Select default values
		editor.putBoolean(DEFAULTS_SET_KEY, false);
		editor.putBoolean(EULA_ACCEPTED_KEY, false);
		editor.putInt(LAST_SELECTED_VEHICLE_ID_KEY, INVALID_VEHICLE_ID);
		editor.putString(LAST_SELECTED_USCAN_DEVICE_ADDRESS_KEY, null);
		editor.putInt(EXECUTING_ACTIVITY_LOG_ENTRY_KEY, INVALID_ACTIVITY_LOG_ENTRY_ID);
		editor.putLong(WEBCLIENT_MANIFEST_REFRESHDATE_KEY, INVALID_WEBCLIENT_MANIFEST_REFRESHDATE);
		editor.putString(WEBCLIENT_MANIFEST_KEY, null);
		editor.putString(WEBCLIENT_MANIFEST_APP_VERSION_KEY, null);
		
		// Each reset issues a fresh UUID, so the install id differs after every call.
		editor.putString(APPLICATION_IDENTITY_KEY, generateUUIDString());
		
		// Default to disabled firmware upgrade flow
		editor.putBoolean(FIRMWARE_STORE_UPGRADE_REQUIRED_KEY, false);
		
		// Resets the cached unit field before the name() call below serializes it.
		initializeSystemOfUnits();
		
		editor.putString(FIRMWARE_REQUIRED_VERSION_KEY, gson.toJson(requiredFirmwareUpdateInfo));
		editor.putString(FIRMWARE_AVAILABLE_VERSION_KEY, gson.toJson(availableFirmwareUpdateInfo));
		editor.putString(SYSTEM_OF_UNITS_KEY, systemOfUnits.name());
		editor.commit();
	}
	
	private String generateUUIDString() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}
	
	/**
	 * The count is stored apart from the flags; setCustomListCheck does not update it, so callers
	 * set both for getCustomListCheck to return the whole list.
	 */
	public void setCustomListCheckCount(int count) {
		sharedPreferences.edit().putInt(DATASTREAM_LIVE_CUSTOM_CHECK_COUNT_KEY, count).commit();
	}
	
	public int getCustomListCheckCount() {
		return sharedPreferences.getInt(DATASTREAM_LIVE_CUSTOM_CHECK_COUNT_KEY, 0);
	}
	
	/**
	 * Commits once per flag. Flags at indexes beyond a shorter new list stay stored, but reads
	 * never reach them because the count bounds them.
	 */
	public void setCustomListCheck(ArrayList<Boolean> checkList) {
		for(int i = 0; i < checkList.size(); i++) {			
			sharedPreferences.edit().putBoolean(DATASTREAM_LIVE_CUSTOM_CHECK_KEY + "_"+i, checkList.get(i)).commit();
		}
	}
	
	/**
	 * Returns exactly count entries; an index with no stored flag reads as false.
	 */
	public ArrayList<Boolean> getCustomListCheck() {
		ArrayList<Boolean> checkList = new ArrayList<Boolean>();
		int count = getCustomListCheckCount();
		
		for(int i = 0; i < count; i++){
			checkList.add(sharedPreferences.getBoolean(DATASTREAM_LIVE_CUSTOM_CHECK_KEY + "_"+i, false));
		}	
		return checkList;
	}
	
	public void setCustomListArrayCount(int arrayCount) {
		sharedPreferences.edit().putInt(DATASTREAM_LIVE_CUSTOM_ARRAY_COUNT_KEY, arrayCount).commit();
	}
	
	public int getCustomListArrayCount() {
		return sharedPreferences.getInt(DATASTREAM_LIVE_CUSTOM_ARRAY_COUNT_KEY, 0);
	}
	
	/**
	 * Every field of every item gets its own edit and commit, so 10 items cost 80 synchronous
	 * writes. The array count is not written here and must be set with setCustomListArrayCount. A
	 * null name is stored as a removed key and reads back as "".
	 */
	public void setCustomListArray(List<DiagnosticsItemPID> pidItems) {		
		for(int i=0; i < pidItems.size(); i++) {			
			sharedPreferences.edit().putInt(DATASTREAM_LIVE_CUSTOM_MODULEID_KEY + "_"+i, pidItems.get(i).getModuleID()).commit();					
			sharedPreferences.edit().putInt(DATASTREAM_LIVE_CUSTOM_SVDBKEY_KEY + "_"+i, pidItems.get(i).getSvdbKey()).commit();			
			sharedPreferences.edit().putBoolean(DATASTREAM_LIVE_CUSTOM_ISGRAPHABLE_KEY + "_"+i, pidItems.get(i).getIsGraphable()).commit();			
			sharedPreferences.edit().putInt(DATASTREAM_LIVE_CUSTOM_VALUETYPE_KEY + "_"+i, pidItems.get(i).getValueType().getValueType()).commit();			
			sharedPreferences.edit().putString(DATASTREAM_LIVE_CUSTOM_LONGNAME_KEY + "_"+i, pidItems.get(i).getLongName()).commit();			
			sharedPreferences.edit().putString(DATASTREAM_LIVE_CUSTOM_ENGLISHUNITS_KEY + "_"+i, pidItems.get(i).getEnglishUnits()).commit();			
			sharedPreferences.edit().putString(DATASTREAM_LIVE_CUSTOM_SHORTNAME_KEY + "_"+i, pidItems.get(i).getShortName()).commit();			
			sharedPreferences.edit().putString(DATASTREAM_LIVE_CUSTOM_METRICUNITS_KEY + "_"+i, pidItems.get(i).getMetricUnits()).commit();
		}
	}
	
	/**
	 * Rebuilds arrayCount items from the per-index keys; absent fields fall back to 0, false or
	 * "". The value type comes back through PIDValueType.get from the int code written by
	 * setCustomListArray.
	 */
	public List<DiagnosticsItemPID> getCustomListArray() {	
		List<DiagnosticsItemPID> items = new ArrayList<DiagnosticsItemPID>();
		DiagnosticsItemPID pidItem;
		int arrayCount = getCustomListArrayCount();
		
		for(int i = 0; i < arrayCount; i++){
			int 	gModuleID 			= sharedPreferences.getInt(DATASTREAM_LIVE_CUSTOM_MODULEID_KEY + "_"+i, 0);
			int 	gSvdbKey 			= sharedPreferences.getInt(DATASTREAM_LIVE_CUSTOM_SVDBKEY_KEY + "_"+i, 0);
			boolean gIsGraphable 		= sharedPreferences.getBoolean(DATASTREAM_LIVE_CUSTOM_ISGRAPHABLE_KEY + "_"+i, false);
			int 	gValueType 			= sharedPreferences.getInt(DATASTREAM_LIVE_CUSTOM_VALUETYPE_KEY + "_"+i, 0);
			String 	gLongName 			= sharedPreferences.getString(DATASTREAM_LIVE_CUSTOM_LONGNAME_KEY + "_"+i, "");
			String 	gShortName 			= sharedPreferences.getString(DATASTREAM_LIVE_CUSTOM_SHORTNAME_KEY + "_"+i, "");
			String 	gEnglishUnits 		= sharedPreferences.getString(DATASTREAM_LIVE_CUSTOM_ENGLISHUNITS_KEY + "_"+i, "");
			String 	gMetricUnits 		= sharedPreferences.getString(DATASTREAM_LIVE_CUSTOM_METRICUNITS_KEY + "_"+i, "");
			
			pidItem = new DiagnosticsItemPID();
			pidItem.setModuleID(gModuleID);				
			pidItem.setSvdbKey(gSvdbKey);					
			pidItem.setIsGraphable(gIsGraphable);				
			pidItem.setValueType(PIDValueType.get(gValueType));
			// new String gives each item its own string instances.
			pidItem.setLongName(new String(gLongName));
			pidItem.setShortName(new String(gShortName));
			pidItem.setEnglishUnits(new String(gEnglishUnits));
			pidItem.setMetricUnits(new String(gMetricUnits));
			
			items.add(pidItem);
		}					
		return items;
	}
	
	public void setModulePosition(int pos) {
		// Read back with 0 as the default when never set.
		sharedPreferences.edit().putInt(MODULE_POSITION_KEY, pos).commit();
	}
	
	public int getModulePosition() {
		return sharedPreferences.getInt(MODULE_POSITION_KEY, 0);		
	}
	
	public void setOnItemClickPosition(int pos) {
		sharedPreferences.edit().putInt(ON_ITEM_CLICK_POSITION_KEY, pos).commit();
	}
	
	public int getOnItemClickPosition() {
		return sharedPreferences.getInt(ON_ITEM_CLICK_POSITION_KEY, 0);		
	}
	
	public String getModuleName(String moduleId) {
		// The key is MODULE_NAME_KEY followed directly by moduleId with no separator, so id "7"
		// maps to "MODULE_NAME_KEY7"; the result is "" when no name is set.
		return sharedPreferences.getString(MODULE_NAME_KEY + moduleId, "");
	}
	
	public void setModuleName(String name, String moduleId){
		sharedPreferences.edit().putString(MODULE_NAME_KEY + moduleId, name).commit();
	}
}
