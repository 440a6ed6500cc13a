package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.DaoManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Test support: the stores are process-wide singletons, while Robolectric gives each test a new
 * application and data directory, so each test starts by forgetting them.
 */
public final class StoreReset {

	public static void reset() throws Exception {
		clear(UScanOrmLiteDatabaseHelper.class, "oSingleton");
		for (Class<?> store : new Class<?>[] { ActivityLogStore.class, DiagnosticsItemStore.class, DeviceStore.class,
				VehicleStore.class, UScanUserStore.class, ProductStore.class, CodeStringsStore.class, MaintenanceStore.class }) {
			clear(store, "oSingleton");
		}
		clear(SharedPreferencesStore.class, "singletonStore");
		Field helpers = CopyDatabaseOrmLiteDatabaseHelper.class.getDeclaredField("mInstances");
		helpers.setAccessible(true);
		((Map<?, ?>) helpers.get(null)).clear();
		DaoManager.clearCache();
	}

	private static void clear(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		Object value = field.get(null);
		if (value instanceof UScanOrmLiteDatabaseHelper) {
			((UScanOrmLiteDatabaseHelper) value).close();
		}
		field.set(null, null);
	}
}
