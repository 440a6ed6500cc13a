/*
 * Keeps one shared store that reads and writes scan devices, white-listed serial numbers and
 * firmware upgrade files through ORMLite DAOs taken from UScanOrmLiteDatabaseHelper. The
 * constructor calls openConnection, which binds all three DAOs; every other method then uses those
 * fields. Device and white-list methods turn a SQLException into a log line plus false or null,
 * and the firmware methods do the same for any exception, so callers must check the returned value
 * rather than catch. The firmware calls go through the nested FirmwareUpgradeFileDao contract.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.FirmwareInformationProvider;
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;
import com.belralix.uscan.model.FirmwareUpgradeFile;
import com.belralix.uscan.model.WhiteListSerialNumber;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DeviceStore {

	/**
	 * Created lazily once and then reused; the synchronized getter keeps two threads from building
	 * two instances.
	 */
	private static DeviceStore oSingleton;

	private UScanOrmLiteDatabaseHelper databaseHelper;
	private Dao<UScanDevice, String> deviceDao;
	private Dao<WhiteListSerialNumber, String> whiteListDao;
	private FirmwareUpgradeFileDaoImpl firmwareUpgradeDao;

	public synchronized static DeviceStore getDeviceStore(Context context) {
		if (oSingleton == null) {
			// The application context is stored rather than the caller's, so the singleton does
			// not hold on to a shorter-lived context.
			oSingleton = new DeviceStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	private DeviceStore(Context appContext) {
		openConnection(appContext);
	}

	/**
	 * Rebinds the helper and all three DAOs only when no helper exists yet or it has been closed,
	 * so calling it again on an open store does nothing. A DAO lookup failure is rethrown
	 * unchecked, which also aborts the constructor.
	 */
	public void openConnection(Context context) {
		if ((databaseHelper == null) || !databaseHelper.isOpen()) {
			databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);

			try {
				deviceDao = databaseHelper.getDao(UScanDevice.class);
				whiteListDao = databaseHelper.getDao(WhiteListSerialNumber.class);
				// The cast requires the helper to hand back a FirmwareUpgradeFileDaoImpl for this
				// class; any other DAO type throws ClassCastException here.
				firmwareUpgradeDao = (FirmwareUpgradeFileDaoImpl)databaseHelper.getDao(FirmwareUpgradeFile.class);
			} catch (SQLException e) {
				Log.e("UScan", "Error getting UScanDevice DAO: " + e.getMessage());
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Returns true whenever create throws nothing; the inserted-row count is not inspected.
	 */
	public boolean createDevice(UScanDevice uScanDevice) {
		boolean bResult;

		try {
			deviceDao.create(uScanDevice);
			bResult = true;
		} catch (SQLException e) {
			Log.e("UScan", "Error creating UScanDevice: " + e.getMessage());
			bResult = false;
		}

		return bResult;
	}

	/**
	 * Returns null if the query throws.
	 */
	public List<UScanDevice> getAllDevices() {
		List<UScanDevice> returnList = null;

		try {
			List<UScanDevice> dblist = deviceDao.queryForAll();
			// For MACTOOLS only devices whose brand equals the selected brand id, or is -1, are
			// kept, so a device stored with brand -1 is listed under this brand as well.
			if(AppConstants.SELECTEDBRAND == Brand.MACTOOLS)
			{
				returnList = new ArrayList<UScanDevice>();
				for (UScanDevice elem : dblist) {
					if(elem.brand == AppConstants.SELECTEDBRAND.getiBrandId() || elem.brand == -1)
					{
						returnList.add(elem);
					}
				}
				// The DAO's list is emptied only after its items were copied into the separate
				// returnList, so the returned list keeps them.
				dblist.clear();
			}else if(AppConstants.SELECTEDBRAND == Brand.USCAN || AppConstants.SELECTEDBRAND == Brand.BOSCH)
			{
				returnList = new ArrayList<UScanDevice>();
				for (UScanDevice elem : dblist) {
					returnList.add(elem);
				}
				dblist.clear();
			}
			else if(AppConstants.SELECTEDBRAND == Brand.ALLSTATE)
			{
				returnList = new ArrayList<UScanDevice>();
				for (UScanDevice elem : dblist) {
					returnList.add(elem);
				}
				dblist.clear();
			}
			else {
				// Brands not matched above get the DAO's own list, unfiltered and uncopied.
				returnList = dblist;
			}

		} catch (SQLException e) {
			Log.e("UScan", "Error getting UScanDevice list: " + e.getMessage());
		}

		return returnList;
	}

	public UScanDevice getDeviceByAddress(String id) {
		UScanDevice device = null;
		try {
			device = deviceDao.queryForId(id);
		} catch (SQLException e) {
			Log.e("UScan", "Error getting UScanDevice for id:" + id + ". Error: " + e.getMessage());
		}

		return device;
	}

	public boolean updateDevice(UScanDevice uScanDevice) {
		boolean bResult;
		try {
			deviceDao.update(uScanDevice);
			bResult = true;
		} catch (SQLException e) {
			Log.e("UScan", "Error updating UScanDevice :" + uScanDevice.toString() + ". Error: " + e.getMessage());
			bResult = false;
		}

		return bResult;
	}

	public boolean deleteDevice(UScanDevice uScanDevice) {
		boolean bResult = false;
		try {
			int numRows = deviceDao.delete(uScanDevice);
			// A delete that matches no row returns false, as does one reporting more than one row.
			if (numRows == 1) {
				bResult = true;
			}
		} catch (SQLException e) {
			Log.e("UScan", "Error deleting UScanDevice :" + uScanDevice.toString() + ". Error: " + e.getMessage());
		}

		return bResult;
	}

	public void deleteAllDevice() {
		databaseHelper.clearTableForClass(UScanDevice.class);
	}

	public boolean isOpen() {
		return databaseHelper.isOpen();
	}

	/**
	 * Replaces the whole white list with the default serial numbers from the app resources.
	 */
	public void initializeWhiteList(Context context) {
		replaceWhiteList(context.getResources().getStringArray(R.array.webclient_default_getWhiteListedVcis_whiteList));
	}

	public boolean replaceWhiteList(String[] serialNumbers) {
		// The table is cleared before anything else, so a null array leaves the white list empty
		// and still returns true.
		databaseHelper.clearTableForClass(WhiteListSerialNumber.class);
		boolean bSuccess = true;

		if (serialNumbers != null) {
			// Duplicates collapse here: input {"A","A","B"} inserts two rows. The HashSet also
			// makes insert order arbitrary.
			HashSet<String> uniqueSerialNumbers = new HashSet<String>(Arrays.asList(serialNumbers));
			for (String serialNumber : uniqueSerialNumbers) {
				try {
					int rowsUpdated = whiteListDao.create(new WhiteListSerialNumber(serialNumber));
					if (rowsUpdated != 1) {
						Log.i("UScan", "Error creating White List Serial Number: " + serialNumber);
						bSuccess = false;
						// Stops at the first failed insert; rows already inserted stay and false
						// is returned.
						break;
					}
				} catch (SQLException e) {
					Log.e("UScan", "Error creating White List Serial Number.", e);
					bSuccess = false;
					break;
				}
			}
		}

		return bSuccess;
	}

	public List<WhiteListSerialNumber> getAllWhiteListedSerialNumbers() {
		List<WhiteListSerialNumber> returnList = null;

		try {
			returnList = whiteListDao.queryForAll();
		} catch (SQLException e) {
			Log.e("UScan", "Error getting WhiteListSerialNumber list: " + e.getMessage());
		}

		return returnList;
	}

	/**
	 * Returns null both when no active file matches and when the lookup throws.
	 */
	public FirmwareUpgradeFile getActiveFile(FirmwareUpdateInfo.FirmwareUpgradeFileType fileType, String filename) {
		FirmwareUpgradeFile file = null;
		try {
			file = firmwareUpgradeDao.getActiveFile(fileType, filename);
			if(file == null) {
				Log.e("UScan", "Error getting firmware file " + filename);
			}
		}
		catch (Exception e) {
			Log.e("UScan", "Error getting firmware file " + filename, e);
		}

		return file;
	}

	public boolean saveFile(FirmwareUpdateInfo.FirmwareUpgradeFileType fileType, String filename, byte[] fileData) {
		boolean retVal = false;
		try {
			int anSQLresult = firmwareUpgradeDao.saveFile(fileType, filename, fileData);
			// Only a positive count from the DAO counts as success; zero or negative returns
			// false.
			if(anSQLresult <= 0) {
				Log.e("UScan", "Error saving firmware file: ");
			}
			else {
				retVal = true;
			}
		}
		catch (Exception e) {
			Log.e("UScan", "Error saving firmware file: ", e);
		}

		return retVal;
	}

	public boolean activatePendingFiles(FirmwareVersionUpdate fwVersionUpdate, FirmwareInformationProvider fwInfoProvider) {
		boolean retVal = false;
		try {
			// Success again means a positive count; how files are chosen and activated is up to
			// the DAO implementation.
			int anSQLresult = firmwareUpgradeDao.activatePendingFiles(fwVersionUpdate, fwInfoProvider);
			if(anSQLresult <= 0) {
				Log.e("UScan", "Error saving firmware file: ");
			}
			else {
				retVal = true;
			}
		}
		catch (Exception e) {
			Log.e("UScan", "Error activating firmware file: ", e);
		}

		return retVal;
	}

	/**
	 * Methods the DAO for firmware upgrade files must offer; each may throw SQLException, which
	 * the wrappers above log and turn into false or null.
	 */
	public static interface FirmwareUpgradeFileDao extends Dao<FirmwareUpgradeFile, Integer> {

		public FirmwareUpgradeFile getActiveFile(FirmwareUpdateInfo.FirmwareUpgradeFileType fileType, String filename) throws SQLException;
		public int saveFile(FirmwareUpdateInfo.FirmwareUpgradeFileType fileType, String filename, byte[] fileData) throws SQLException;
		public int activatePendingFiles(FirmwareVersionUpdate fwVersionUpdate, FirmwareInformationProvider fwInfoProvider) throws SQLException;

	}

}
