package com.belralix.uscan.util;

/**
 * Each field here is a compile-time constant that is inlined into every class reading it. Changing
 * one needs a full rebuild, and branches guarded by a false flag are dropped.
 */
public class UScanDebug
{	

	/**
	 * All logging from the app uses this tag, so log filters depend on it.
	 */
	public static final String LOGGING_TAG = "UScan";
	
	/**
	 * If enabled logging statements will be output to the applications default
	 * log stream.
	 */
	public static final boolean LOGGING_ENABLED = true;
	
	public static final boolean DATASTREAM_ENABLED = true;
	
	public static final boolean DATASTREAM_FORCE_GLOBAL_ADDRESS_SELECTION = false;

	public static final boolean SPLASH_DEV_NAV_ENABLED = false;
	
	/**
	 * Additional debug log statements are enabled for the IAB helper framework.
	 */
	public static final boolean IAB_DEBUG_LOGGING = false;

	/**
	 * If enabled, toasts with debugging messages pertaining to in-app billing
	 * operations will be displayed.
	 */
	public static final boolean IAB_DEBUG_TOASTS = false;
	
	public static final boolean SHOW_HUD_DURING_CALIBRATE_VSA = true;

	/***************************************************************************
	 * Controls sharing of data stream logs.
	 **************************************************************************/
	public static final boolean SHARING_DATASTREAM_LOGS_ENABLED = true;

	public static final boolean ENGINEERING_SETTINGS_DEBUG_ENABLED = false;

	public static final boolean VEHICLE_PROFILE_SHARING_ENABLED = true;

	/***************************************************************************
	 * Testing rebranding of the VCI hardware device.
	 **************************************************************************/
	public static final boolean FORCE_VCI_REBRAND = false;
	/**
	 * This flag only matters alongside the rebranding test above.
	 */
	public static final boolean RESET_VCI_REBRAND_VALUES = false;
	
	/***************************************************************************
	 * Testing web services.
	 **************************************************************************/
	public static final boolean TEST_WEB_SERVICES = false;
	
	/**
	 * Overrides default update check behavior for new application versions.
	 */
	public static final boolean ALWAYS_NEW_APP_VERSION = false;

	/***************************************************************************
	 * Override for development/test of freeze frame functionality.
	 **************************************************************************/
	public static final boolean FAKE_FREEZE_FRAME_DATA = false;
	/**
	 * FAKE_FREEZE_FRAME_DATA substitutes test data, while this flag controls whether the feature
	 * is available at all.
	 */
	public static final boolean FREEZE_FRAME_ENABLED = true;

	public static final boolean PERMIT_FIRMWARE_REFLASH = false;

    /***************************************************************************
     * Vehicle navigation permission levels.
     **************************************************************************/
	public static enum VehicleNavigationPermissions {
		/**
		 * Code may rely on the declared order of these constants, so reordering them changes their
		 * ordinal values.
		 */
		All, None, Application
	};

	/**
	 * With None as the default, vehicle navigation stays closed unless the flag below is enabled.
	 */
	public static final VehicleNavigationPermissions DEFAULT_PERMISSIONS = VehicleNavigationPermissions.None;
	public static final boolean DEFAULT_NAVIGATION_PERMISSIONS_ENABLED = false;
	
	/**************************************************************************
	 * Debug VSA UI
	 **************************************************************************/
	public static final boolean DEBUG_VSA_UI_ENABLED = false;
	
	/** Causes simulated plot data to be used. */ 
	public static final boolean SIMULATED_PLOT_DATA = false;
	
	/**
	 * When this is true, fixed store product IDs are used instead of ones obtained at runtime.
	 */
	public static final boolean USE_STATIC_GOOGLE_SKUS = false;
	
	public static final boolean VIEW_SERVER_ENABLED = false;
}
