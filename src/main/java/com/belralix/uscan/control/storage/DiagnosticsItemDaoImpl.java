/*
 * Stores DiagnosticsItem rows as a tree, saving and removing each item together with its
 * attributes, PIDs, upgrade info and child items. Every constructor builds the three helper DAOs
 * from the same connection source before any method runs. create inserts the item, then its
 * upgrade info, attributes, PIDs and children, running each stage only while the previous one
 * reported exactly one row. delete works the other way round: children first, found through
 * parent_id and removed recursively, then the dependent rows, then the item.
 */
package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.Vehicle;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class DiagnosticsItemDaoImpl extends BaseDaoImpl<DiagnosticsItem, Integer> implements DiagnosticsItemStore.DiagnosticsItemDao {

	public static String COL_CHECKEDFORFREEZEFRAME = "checkedForFreezeFrame";
	public static String TABLE_DIAGNOSTICS_ITEM_UPGRADE_INFO = "diagnostics_item_upgrade_info";

	/**
	 * Column names used in the where clauses below; they must match the names in the database
	 * schema.
	 */
	private static String COL_ID = "id";
	private static String FK_PARENT_ID = "parent_id";
	private static String FK_VEHICLE_ID = "vehicle_id";
	private static String FK_DIAGNOSTICS_ITEM_ID = "diagnosticsItem_id";
	private static String FK_DIAGNOSTICS_ITEM_UPRADE_INFO_ID = "diagnosticsItemUpgradeInfo_id";

	private DiagnosticsItemStore.DiagnosticsItemAttributeDao attributesDao;
	private Dao<DiagnosticsItemUpgradeInfo, Integer> upgradeDao;
	private Dao<DiagnosticsItemPID, Integer> pidDao;

	public DiagnosticsItemDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DiagnosticsItem> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
		initAssociatedDaos(connectionSource);
	}

	public DiagnosticsItemDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DiagnosticsItem.class);
		initAssociatedDaos(connectionSource);
	}

	public DiagnosticsItemDaoImpl(ConnectionSource connectionSource, Class<DiagnosticsItem> dataClass) throws SQLException {
		super(connectionSource, dataClass);
		initAssociatedDaos(connectionSource);
	}

	/**
	 * DaoManager returns whatever DAO class is configured for each entity; the attribute DAO must
	 * implement DiagnosticsItemAttributeDao or this assignment fails at runtime.
	 */
	private void initAssociatedDaos(ConnectionSource connectionSource) throws SQLException {
		// Initialize other DAOs
		attributesDao = DaoManager.createDao(connectionSource, DiagnosticsItemAttribute.class);
		upgradeDao = DaoManager.createDao(connectionSource, DiagnosticsItemUpgradeInfo.class);
		pidDao = DaoManager.createDao(connectionSource, DiagnosticsItemPID.class);
	}

	@Override
	public int create(DiagnosticsItem data) throws SQLException {
		// Create this DiagnosticsItem first.
		int iResult = super.create(data);
		if (iResult == 1) {
			// Create the DiagnosticsItemUpgradeInfo object.
			DiagnosticsItemUpgradeInfo upgradeInfo = data.getUpgradeInfo();

			if (upgradeInfo != null) {
				iResult = upgradeDao.create(upgradeInfo);

				if (iResult == 1) {
					// Assign this upgradeInfo to the created DiagnosticsItem
					UpdateBuilder<DiagnosticsItem, Integer> updateQuery = updateBuilder();
					// The upgrade info's id exists only after its own insert, so the item's
					// foreign key column is written afterwards with a separate UPDATE matched on
					// the item's id.
					UpdateBuilder<DiagnosticsItem, Integer> setColumnNext = (UpdateBuilder<DiagnosticsItem, Integer>) updateQuery.updateColumnValue(FK_DIAGNOSTICS_ITEM_UPRADE_INFO_ID, upgradeInfo.getId());
					setColumnNext.where().eq(COL_ID, data.getId());
		            iResult = updateQuery.update();
				}
			}

			// No foreign key is set here; each attribute, and below each PID, is saved with
			// whatever link it already carries.
			if (iResult == 1) {
				// Create the DiagnosticsItemAttribute object(s).
				Collection<DiagnosticsItemAttribute> attributes = data.getAttributes();
				if (attributes != null) {
					for (DiagnosticsItemAttribute attr : attributes) {
						iResult = attributesDao.create(attr);
						if (iResult != 1) {
							break;
						}
					}
				}
			}

			if (iResult == 1) {
				Collection<DiagnosticsItemPID> pids = data.getPIDs();
				if (pids != null) {
					for (DiagnosticsItemPID pid : pids) {
						iResult = pidDao.create(pid);
						if (iResult != 1) {
							break;
						}
					}
				}
			}

			if (iResult == 1) {
				Collection<DiagnosticsItem> diagnosticsItems = data.getChildren();
				if (diagnosticsItems != null) {
					for (DiagnosticsItem diagnosticsItem : diagnosticsItems) {
						// Recursing through this same method gives each child its full cascade,
						// including grandchildren.
						iResult = create(diagnosticsItem);
						if (iResult != 1) {
							break;
						}
					}
				}
			}
		}

		// Returns 1 only if every step did. Otherwise it returns the first other count, and rows
		// inserted before it remain; for example, if the second attribute insert returns 0, the
		// call returns 0 and leaves the item and its first attribute saved.
		return iResult;
	}

	@Override
	public int delete(DiagnosticsItem data) throws SQLException {
		// First delete all children
		QueryBuilder<DiagnosticsItem, Integer> childrenQuery = queryBuilder();
		Where<DiagnosticsItem, Integer> childrenWhere = childrenQuery.where();
		// Direct children are the items whose parent_id equals this item's id; recursion handles
		// deeper levels.
		childrenWhere.eq(FK_PARENT_ID, data.getId());

		List<DiagnosticsItem> childrenList = childrenQuery.query();
		for (DiagnosticsItem child : childrenList) {
			int deleteResult = delete(child);
			if (deleteResult != 1) {
				// The first child that does not delete exactly one row ends the call with its
				// count; the remaining children, this item and its dependents are left in place.
				return deleteResult;
			}
		}

		// Child DiagnosticsItems have been deleted.  Now remove this DiagnosticsItem's dependencies.
		// First, delete the attributes associated with this DiagnosticsItem.
		DeleteBuilder<DiagnosticsItemAttribute, Integer> attributesDeleteQuery = attributesDao.deleteBuilder();
		attributesDeleteQuery.where().eq(FK_DIAGNOSTICS_ITEM_ID, data.getId());
		// The counts from the three dependent deletes are not checked; only the final delete of
		// the item decides the result.
		attributesDao.delete(attributesDeleteQuery.prepare());

		// Next, delete the PIDs associated with this DiagnosticsItem.
		DeleteBuilder<DiagnosticsItemPID, Integer> pidDeleteQuery = pidDao.deleteBuilder();
		pidDeleteQuery.where().eq(FK_DIAGNOSTICS_ITEM_ID, data.getId());
		pidDao.delete(pidDeleteQuery.prepare());

		// Next, delete the upgrade information associated with this DiagnosticsItem.
		DeleteBuilder<DiagnosticsItemUpgradeInfo, Integer> upgradeInfoDeleteQuery = upgradeDao.deleteBuilder();
		// Upgrade info is matched by its diagnosticsItem_id column.
		upgradeInfoDeleteQuery.where().eq(FK_DIAGNOSTICS_ITEM_ID, data.getId());
		upgradeDao.delete(upgradeInfoDeleteQuery.prepare());

		// All dependencies have been deleted.  Finally, we can delete this diagnosticsItem
		return super.delete(data);
	}

	@Override
	public List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem diagnosticsItem) throws SQLException {
		return attributesDao.getAttributes(diagnosticsItem);
	}

	@Override
	public List<DiagnosticsItemPID> getPIDs(DiagnosticsItem diagnosticsItem) throws SQLException {
		QueryBuilder<DiagnosticsItemPID, Integer> pidDeleteQuery = pidDao.queryBuilder();
		pidDeleteQuery.where().eq(FK_DIAGNOSTICS_ITEM_ID, diagnosticsItem.getId());

		List<DiagnosticsItemPID> pidList = pidDeleteQuery.query();
		return pidList;
	}

	@Override
	public int create(DiagnosticsItemAttribute data) throws SQLException {
		// Inserts one attribute on its own, without touching any DiagnosticsItem row.
		return attributesDao.create(data);
	}

	@Override
	public DiagnosticsItemUpgradeInfo getUpgradeInfo(DiagnosticsItem diagnosticsItem) throws SQLException {
		QueryBuilder<DiagnosticsItemUpgradeInfo, Integer> upgradeQuery = upgradeDao.queryBuilder();
		upgradeQuery.where().eq(FK_DIAGNOSTICS_ITEM_ID, diagnosticsItem.getId());

		// Yields null when no upgrade info matches, and only the first row when several do.
		return upgradeQuery.queryForFirst();
	}

	@Override
	public List<DiagnosticsItemUpgradeInfo> getDiagnosticsUpgradeInformation(Vehicle vehicle) throws SQLException {
		QueryBuilder<DiagnosticsItemUpgradeInfo, Integer> upgradeQuery = upgradeDao.queryBuilder();
		// Selects upgrade info by its vehicle_id column, across all items of that vehicle.
		upgradeQuery.where().eq(FK_VEHICLE_ID, vehicle.getId());

		return upgradeQuery.query();
	}
}
