/*
 * Keeps one process-wide store that wraps ORMLite DAOs for diagnostics items, item categories and
 * vehicle modules. Construction fetches the database helper and creates the DAOs, so every public
 * method can use the DAO fields right after getDiagnosticsItemStore returns. The two synchronize
 * methods upsert fixed reference rows: category keys with a data type and a description string
 * resource, and module names with an icon drawable. Both go through saveCategory or saveModule,
 * which update the row with the same id or insert a new one. The other public methods pass reads
 * and inserts to the DAOs. They log any SQLException and return false, null or an empty list
 * instead of throwing.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.LazyForeignCollection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsItemCategory.CategoryDataType;
import com.belralix.uscan.model.DiagnosticsItemCategory.CategoryType;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.GenericPair;
import com.belralix.uscan.model.Vehicle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DiagnosticsItemStore {
	
	/**
	 * Three severity levels as consecutive ints, 1 to 3.
	 */
	public static final int SEVERITY_MINOR = 1;
	public static final int SEVERITY_MAJOR = 2;
	public static final int SEVERITY_CRITICAL = 3;

	/**
	 * Category keys are stored as the id of category rows. synchronizeDiagnosticsCategoryTable
	 * seeds every key here except DI_CAT_KEY_UNKNOWN, each with data type DiagnosticsItem.
	 */
	public static final String DI_CAT_KEY_QUICKCHECK = "DI_QUICKCHECK";
	public static final String DI_CAT_KEY_READCODES = "DI_READCODES";
	public static final String DI_CAT_KEY_ERASECODES = "DI_ERASECODES";
	public static final String DI_CAT_KEY_DISCOVERMODULES = "DI_DISCOVERMODULES";
	public static final String DI_CAT_KEY_IM_SUMMARY = "DI_IM_SUMMARY";
	public static final String DI_CAT_KEY_IM = "DI_IM";
	public static final String DI_CAT_KEY_OEM = "DI_OEM";
	public static final String DI_CAT_KEY_GENERIC = "DI_GENERIC";
	public static final String DI_CAT_KEY_MILSTATE = "DI_CAT_KEY_MILSTATE";
	public static final String DI_CAT_KEY_GENERAL = "DI_GENERAL";
	public static final String DI_CAT_KEY_UNKNOWN = "DI_CAT_KEY_UNKNOWN";
	
	/**
	 * Attribute keys are seeded as category rows with an Int, String or Boolean data type.
	 * ATTR_KEY_UNKNOWN is the one key here that is not seeded.
	 */
	public static final String ATTR_KEY_OEMCOUNT = "OEMCOUNT";
	public static final String ATTR_KEY_UNKNOWN = "UNKNOWN";
	public static final String ATTR_KEY_GENERICCOUNT = "GENERICCOUNT";
	public static final String ATTR_KEY_CD_MODULEDISPLAY = "CD_MODULEDISPLAY";
	public static final String ATTR_KEY_CD_MODULE = "CD_MODULE";
	public static final String ATTR_KEY_CD_FAILUREREASON = "CD_FAILUREREASON";
	public static final String ATTR_KEY_CD_CODETYPEDISPLAY = "CD_CODETYPEDISPLAY";
	public static final String ATTR_KEY_CD_CODETYPE = "CD_CODETYPE";
	public static final String ATTR_KEY_IM_MILSTATE = "IM_MILSTATE";
	public static final String ATTR_KEY_IM_EMISSION = "IM_EMISSION";
	public static final String ATTR_KEY_IM_COMPLETECOUNT = "IM_COMPLETECOUNT";
	public static final String ATTR_KEY_IM_INCOMPLETECOUNT = "IM_INCOMPLETECOUNT";
	public static final String ATTR_KEY_IM_NOTAVAILCOUNT = "IM_NOTAVAILCOUNT";
	

	public static final String UI_KEY_NORMAL = "NORMAL";
	public static final String UI_KEY_BOLD = "BOLD";

	/**
	 * Set on the first getDiagnosticsItemStore call and never cleared in this class, so later
	 * callers share the same DAOs.
	 */
	private static DiagnosticsItemStore oSingleton = null;
	private UScanOrmLiteDatabaseHelper databaseHelper;
	private DiagnosticsItemDao itemsDao;
	private Dao<DiagnosticsItemCategory, String> categoryDao;
	private Dao<DiagnosticsModule, String> moduleDao;
	
	/**
	 * The method is synchronized so two threads racing on the first call cannot build two stores.
	 * The application context is stored instead of the caller's context, so the long-lived
	 * singleton does not keep an Activity alive. If createDaos throws, oSingleton stays null and
	 * the next call tries again.
	 */
	public static synchronized DiagnosticsItemStore getDiagnosticsItemStore(Context context) {
		if(oSingleton == null) {
			oSingleton = new DiagnosticsItemStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	/**
	 * Calling this again is harmless: saveCategory looks each key up first, so existing rows are
	 * updated instead of duplicated. HashMap iteration order does not matter because each row is
	 * saved on its own. Any save failure is only logged, and the loop goes on with the next key.
	 */
	public void synchronizeDiagnosticsCategoryTable(){
		
		Map<String, GenericPair<CategoryDataType, Integer>> metaData = new HashMap<String, GenericPair<CategoryDataType, Integer>>();
		
		// These three pairs are shared by many attribute keys. They are only read, never modified,
		// so sharing them is fine. Their 0 is the description id, where some item keys below pass
		// a string resource instead.
		GenericPair<CategoryDataType, Integer> stringMetaData = new GenericPair<CategoryDataType, Integer>(CategoryDataType.String, 0);
		GenericPair<CategoryDataType, Integer> intMetaData = new GenericPair<CategoryDataType, Integer>(CategoryDataType.Int, 0);
		GenericPair<CategoryDataType, Integer> boolMetaData = new GenericPair<CategoryDataType, Integer>(CategoryDataType.Boolean, 0);
		
		// Each value pairs a data type (val1) with a description string resource id (val2). For
		// example, DI_OEM becomes a row with data type DiagnosticsItem and description id
		// R.string.SID_MSG_OEM_CODES_DEFINITION.
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_IM, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, 0));
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_OEM, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, R.string.SID_MSG_OEM_CODES_DEFINITION));
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_GENERIC, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, R.string.SID_MSG_GENERIC_CODES_DEFINITION));
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_MILSTATE, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, R.string.SID_MSG_MIL_STATUS_DEFINTION));
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_QUICKCHECK, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, 0));
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_READCODES, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, 0));
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_ERASECODES, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, 0));
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_DISCOVERMODULES, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, 0));
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_IM_SUMMARY, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, R.string.SID_MSG_MONITORS_DEFINITION));
		metaData.put(DiagnosticsItemStore.DI_CAT_KEY_GENERAL, new GenericPair<CategoryDataType, Integer>(CategoryDataType.DiagnosticsItem, 0));
		
		// Attribute keys carry the type of value they hold. Counts are Int, display and code
		// fields are String, and the MIL state is Boolean.
		metaData.put(DiagnosticsItemStore.ATTR_KEY_OEMCOUNT, intMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_GENERICCOUNT, intMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_CD_MODULEDISPLAY, stringMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_CD_MODULE, stringMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_CD_FAILUREREASON, stringMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_CD_CODETYPEDISPLAY, stringMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_CD_CODETYPE, stringMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_IM_MILSTATE, boolMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_IM_EMISSION, stringMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_IM_COMPLETECOUNT, intMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_IM_INCOMPLETECOUNT, intMetaData);
		metaData.put(DiagnosticsItemStore.ATTR_KEY_IM_NOTAVAILCOUNT, intMetaData);

		for(Entry<String, GenericPair<CategoryDataType, Integer>> entry : metaData.entrySet()){
			CategoryType catType = CategoryType.Item;
			// The test looks at the key string itself. A key such as "DI_OEM" does not start with
			// "ATTR", so it keeps CategoryType.Item.
			if (entry.getKey().startsWith("ATTR")){
				catType = CategoryType.Attribute;
			}
			
			GenericPair<CategoryDataType, Integer> value = entry.getValue();
			// Constructor order is key, description id, category type, then data type. That is why
			// val2 is passed before val1.
			saveCategory(new DiagnosticsItemCategory(entry.getKey(), value.getVal2(), catType, value.getVal1()));
		}
	}
	
	/**
	 * Upserts one module row per entry, keyed by the LeoVehicleModule name. Related modules share
	 * an icon: the engine entries share one, and SRS0 to SRS4 share the airbag icon. GLOBAL, NA
	 * and ALL get icon id 0. Rows are saved in list order, and failures are only logged.
	 */
	public void synchronizeDiagnosticsModuleTable(){
		LinkedList<DiagnosticsModule> moduleMetaData = new LinkedList<DiagnosticsModule>();
		
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.ENGINE.toString(), R.drawable.code_icon_engine));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.ENGINE_TRANSMISSION.toString(), R.drawable.code_icon_engine));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.TRANSMISSION.toString(), R.drawable.code_icon_transmission));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.TRANSFERCASE.toString(), R.drawable.code_icon_transfercase));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.HYBRID.toString(), R.drawable.code_icon_hybrid));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.SRS0.toString(), R.drawable.code_icon_airbag));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.SRS1.toString(), R.drawable.code_icon_airbag));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.SRS2.toString(), R.drawable.code_icon_airbag));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.SRS3.toString(), R.drawable.code_icon_airbag));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.SRS4.toString(), R.drawable.code_icon_airbag));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.ABS.toString(), R.drawable.code_icon_abs));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.GLOBAL.toString(), 0));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.NA.toString(), 0));
		moduleMetaData.add(new DiagnosticsModule(LeoVehicleModule.ALL.toString(), 0));
		
		for (DiagnosticsModule module : moduleMetaData){
			saveModule(module);
		}
		
	}
	

	private DiagnosticsItemStore(Context context) {
		openConnection(context);
	}
	
	/**
	 * Builds the store around a helper supplied by the caller instead of fetching one from a
	 * context. The DAOs then come from that helper.
	 */
	private DiagnosticsItemStore(UScanOrmLiteDatabaseHelper databaseHelper) {
		this.databaseHelper = databaseHelper;
		createDaos();
	}

	/*
	 * Obtains the database helper and creates the DAOs if the helper is
	 * missing or has been closed.
	 */
	private void openConnection(Context context) {
		// The helper is refetched only when there is none or it has been closed. The DAOs are
		// rebuilt at the same time, so they come from the new helper.
		if (databaseHelper == null || !databaseHelper.isOpen()) {
			databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
			createDaos();
		}
	}

	/**
	 * An SQLException is logged and rethrown as a RuntimeException. A store without DAOs is
	 * therefore never handed out, because the constructor fails before oSingleton is assigned.
	 */
	private void createDaos() {
		try {
			this.itemsDao = databaseHelper.getDao(DiagnosticsItem.class);
			this.categoryDao = databaseHelper.getDao(DiagnosticsItemCategory.class);
			this.moduleDao = databaseHelper.getDao(DiagnosticsModule.class);
		} catch (SQLException e) {
			Log.e("UScan", "Error getting items dao: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Looks the module up by id. On a match, only the icon resource id is copied onto the stored
	 * row, and the other fields of the argument are ignored. Without a match, the argument is
	 * inserted as is. Returns true only when exactly one row was updated or created; any other
	 * count or an SQLException gives false.
	 */
	private boolean saveModule(DiagnosticsModule module){
		boolean result = false;
		try {
			DiagnosticsModule existingModule = this.moduleDao.queryForId(module.getId());
            if (existingModule != null) {
            	existingModule.setIconResourceId(module.getIconResourceId());
                if (this.moduleDao.update(existingModule) != 1) {
                    Log.e("UScan", "Error updating Diagnostics Item Module");
                }
                else {
                    result = true;
                }
            }
            else {
                if (this.moduleDao.create(module) != 1) {
                    Log.e("UScan", "Error creating Diagnostics Item Module");
                }
                else {
                    result = true;
                }
            }
        }
        catch (SQLException e) {
            Log.e("UScan", "Error saving Diagnostics Item Module: " + e.getMessage());
        }
		return result;
	}
	
	/**
	 * Same upsert pattern as saveModule, keyed by the category key. On a match, the data type,
	 * category type and description id are copied onto the stored row and saved. Returns true only
	 * when exactly one row changed.
	 */
	private boolean saveCategory(DiagnosticsItemCategory category){
		boolean result = false;
		try {
			DiagnosticsItemCategory existingCategory = this.categoryDao.queryForId(category.getId());
            if (existingCategory != null) {
            	existingCategory.setCategoryDataType(category.getCategoryDataType());
            	existingCategory.setCategoryType(category.getCategoryType());
            	existingCategory.setDescriptionId(category.getDescriptionId());
                if (this.categoryDao.update(existingCategory) != 1) {
                    Log.e("UScan", "Error updating Diagnostics Item Category");
                }
                else {
                    result = true;
                }
            }
            else {
                if (this.categoryDao.create(category) != 1) {
                    Log.e("UScan", "Error creating Diagnostics Item Category");
                }
                else {
                    result = true;
                }
            }
        }
        catch (SQLException e) {
            Log.e("UScan", "Error saving Diagnostics Item Category: " + e.getMessage());
        }
		return result;
	}
	
	/**
	 * Uses the create overload that DiagnosticsItemDao declares for attributes, so attributes are
	 * written through the items DAO. Returns true only when exactly one row is inserted.
	 */
	public boolean create(DiagnosticsItemAttribute attribute) {
        boolean result = false;
        try {
            if (itemsDao.create(attribute) != 1) {
                Log.e("UScan", "Error creating Diagnostics Item Attribute");
            }
            else {
                result = true;
            }
        }
        catch (SQLException e) {
            Log.e("UScan", "Error creating Diagnostics Item Attribute: " + e.getMessage());
        }
        return result;
    }
	
	/**
	 * Returns true only when the insert reports exactly one row. Otherwise the error is logged and
	 * false is returned.
	 */
	public boolean create(DiagnosticsItem item) {
        boolean result = false;
        try {
            if (itemsDao.create(item) != 1) {
                Log.e("UScan", "Error creating Diagnostics Item");
            }
            else {
                result = true;
            }
        }
        catch (SQLException e) {
            Log.e("UScan", "Error creating Diagnostics Item: " + e.getMessage());
        }
        return result;
    }
	
	/**
	 * Dereferences item.getModule(), so the item must carry a module reference. The reference's id
	 * is used to load the full module row, including the icon. Returns null when no row has that
	 * id or the query fails.
	 */
	public DiagnosticsModule getModuleByItem(DiagnosticsItem item){
		DiagnosticsModule result = null;
		try {
			result = this.moduleDao.queryForId(item.getModule().getId());
		} catch (SQLException e) {
			Log.e("UScan", "Error selecting DiagnosticsModule by id: " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Returns null both when no item has this id and when the query fails.
	 */
	public DiagnosticsItem getItemById(int id) {
        DiagnosticsItem result = null;
        try {
            result = this.itemsDao.queryForId(id);
        }
        catch (SQLException e) {
            Log.e("UScan", "Error selecting DiagnosticsItem by id: " + e.getMessage());
        }
        return result;
    }
	
	/**
	 * The key is a category id such as DI_CAT_KEY_OEM's value. Returns null when it is missing or
	 * the query fails.
	 */
	public DiagnosticsItemCategory getCategoryByKey(String key){
		DiagnosticsItemCategory result = null;
		try {
			result = this.categoryDao.queryForId(key);
		} catch (SQLException e) {
			Log.e("UScan", "Error selecting DiagnosticsItemCategory by key: " + e.getMessage());
		}
		return result;
	}
	
	/**
	 * Unlike the list getters below, this returns null on failure rather than an empty value.
	 */
	public DiagnosticsItemUpgradeInfo getUpgradeInfo(DiagnosticsItem item) {
        DiagnosticsItemUpgradeInfo result;
        try {
            result = this.itemsDao.getUpgradeInfo(item);
        }
        catch (SQLException e) {
            Log.e("UScan", "Error selecting DiagnosticsItemUpgradeInfo: " + e.getMessage());
            result = null;
        }
        return result;
    }
    
    /**
     * Returns an empty list on failure, so callers can iterate without a null check.
     */
    public List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem item) {
        List<DiagnosticsItemAttribute> result;
        try {
            result = this.itemsDao.getAttributes(item);
        }
        catch (SQLException e) {
            Log.e("UScan", "Could not get attributes for diagnostics item.", e);
            result = new ArrayList<DiagnosticsItemAttribute>();
        }
        return result;
    }
    
    /**
     * Returns a plain list copy of the item's children. A loaded foreign collection is copied.
     * When the item has no collection, the children are queried by their parent_id column. A query
     * failure prints the stack trace and gives an empty list.
     */
    public List<DiagnosticsItem> getChildren(final DiagnosticsItem item) {
        List<DiagnosticsItem> result = null;
        final Collection<DiagnosticsItem> children = item.getChildren();
        if (children != null) {
            result = new ArrayList<DiagnosticsItem>(children.size());
            // A lazy collection reads through a database iterator, so it is walked with an
            // explicit CloseableIterator and then closed. The close step releases the underlying
            // result set.
            if (children instanceof LazyForeignCollection) {
                final CloseableIterator<DiagnosticsItem> iter = ((LazyForeignCollection<DiagnosticsItem, ?>)children).iterator();
                while (iter.hasNext()) {
                    result.add(iter.next());
                }
                try {
                    iter.close();
                }
                catch (SQLException ex) {
                    // failure to close the iterator is ignored
                }
            }
            else {
                result.addAll(children);
            }
        }
        else {
            // This fallback covers items whose children collection was never set, for example
            // items built in memory rather than loaded.
            final QueryBuilder<DiagnosticsItem, Integer> qb = this.itemsDao.queryBuilder();
            try {
                qb.where().eq("parent_id", item.getId());
                result = qb.query();
            }
            catch (SQLException e) {
                e.printStackTrace();
                result = new ArrayList<DiagnosticsItem>();
            }
        }
        return result;
    }
    
    /**
     * Returns an empty list on failure.
     */
    public List<DiagnosticsItemUpgradeInfo> getDiagnosticsUpgradeInformation(Vehicle vehicle) {
        List<DiagnosticsItemUpgradeInfo> result;
        try {
            result = this.itemsDao.getDiagnosticsUpgradeInformation(vehicle);
        }
        catch (SQLException e) {
            Log.e("UScan", "Could not get attributes for diagnostics item.", e);
            result = new ArrayList<DiagnosticsItemUpgradeInfo>();
        }
        return result;
    }
    
    /**
     * Returns an empty list on failure.
     */
    public List<DiagnosticsItemPID> getDiagnosticsPIDs(DiagnosticsItem item) {
        List<DiagnosticsItemPID> result;
        try {
            result = this.itemsDao.getPIDs(item);
        }
        catch (SQLException e) {
            Log.e("UScan", "Could not get PIDs for diagnostics item.", e);
            result = new ArrayList<DiagnosticsItemPID>();
        }
        return result;
    }
    
    /**
     * Adds custom queries and an attribute insert to ORMLite's item DAO. The itemsDao field is
     * typed to this interface, and the store's upgrade-info, attribute and PID getters pass
     * straight through to it.
     */
    public interface DiagnosticsItemDao extends Dao<DiagnosticsItem, Integer>
    {
        DiagnosticsItemUpgradeInfo getUpgradeInfo(DiagnosticsItem param0) throws SQLException;
         
        List<DiagnosticsItemUpgradeInfo> getDiagnosticsUpgradeInformation(Vehicle param0) throws SQLException;
        
        List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem param0) throws SQLException;
        
        List<DiagnosticsItemPID> getPIDs(DiagnosticsItem param0) throws SQLException;

        int create(DiagnosticsItemAttribute param0) throws SQLException;
    }
    
    /**
     * Attribute DAO contract that adds a lookup of all attributes belonging to one diagnostics
     * item.
     */
    public static interface DiagnosticsItemAttributeDao extends Dao<DiagnosticsItemAttribute, Integer>
    {
        List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem param0) throws SQLException;
    }
}
