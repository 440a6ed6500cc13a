/*
 * An ORMLite DAO for attribute rows. The standard create, read, update and delete calls come from
 * BaseDaoImpl. The only added query selects rows by the foreign-key column that points at a
 * diagnostics item. The three constructors differ only in how the table is described, by entity
 * class or by table config, and each passes that straight to the base class.
 */
package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO for DiagnosticsItemAttribute that also finds the attributes of one item.
 */
public class DiagnosticsItemAttributeDaoImpl extends BaseDaoImpl<DiagnosticsItemAttribute, Integer> implements DiagnosticsItemStore.DiagnosticsItemAttributeDao {

	/**
	 * getAttributes matches this column against the item's id, so it must equal the foreign-key
	 * column name in the attribute table.
	 */
	private static String FK_DIAGNOSTICS_ITEM_ID = "diagnosticsItem_id";

	public DiagnosticsItemAttributeDaoImpl(ConnectionSource connectionSource) throws SQLException {
		super(connectionSource, DiagnosticsItemAttribute.class);
	}

	public DiagnosticsItemAttributeDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DiagnosticsItemAttribute> tableConfig) throws SQLException {
		super(connectionSource, tableConfig);
	}

	public DiagnosticsItemAttributeDaoImpl(ConnectionSource connectionSource, Class<DiagnosticsItemAttribute> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	@Override
	public List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem diagnosticsItem) throws SQLException {
		// Runs SELECT … WHERE diagnosticsItem_id = the item's id. There is no ORDER BY, so rows
		// come back in database order. An item with no attributes gives an empty list, and a null
		// item throws before any query runs.
		return queryBuilder().where().eq(FK_DIAGNOSTICS_ITEM_ID, diagnosticsItem.getId()).query();
	}
}
