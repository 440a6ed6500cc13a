package com.belralix.leolibrary;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoLanguage;
import com.belralix.leolibrary.database.svdb.SelectionQueryDetails;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;

import java.util.Locale;

///<summary>
/// The LeoInterface class is the interface to most of the functionality of the Leo library. The class is basically
/// a singleton. The getLeoInterface() method creates and returns the single instance. The getLeoInterface() method
/// then becomes the main function for accessing all the functionality on the Leo system.
/// The class also manages the initialization and cleanup of the Leo system.
///</summary>

public class LeoInterface
{
	// Initialize the c library
	static {
       // The library loads once, when the class is first used, so the native methods below are
       // bound before any instance exists.
       System.loadLibrary("LeoInterface");
   	} 
	
	private String PDMPath;
	private static LeoInterface leo = null;
	private static boolean	initialized = false;

	private LeoInterface( String databasePath )
	{
		// A trailing slash is appended to the app's files directory.
		PDMPath = databasePath + "/";
	}


	///<summary>
	/// Get the LeoInterface enabling access to all the other Leo functionality.
	/// Initialize the Leo system on the first call.
	///</summary>
	/// <param name="context">
	/// Provides a handle to the application environment.  This is used to access files and directories used
	/// by the Leo library and associated PDM.
	/// </param>
	/// <exception cref="LeoException">If the native initialization of the Leo system fails.</exception>
	static public LeoInterface getLeoInterface( Context context ) throws LeoException
	{
		// The instance is built when no initialized instance exists. Later calls ignore context and return the
		// same object.
		if ( leo == null )
		{
			LeoInterface instance = new LeoInterface( context.getFilesDir().getAbsolutePath() );
			instance.initialize( );
			leo = instance;
			// This is set only after nativeInit returns without throwing.
			initialized = true;
		}
		return leo;
	}	
	
	static public boolean initialized( )
	{
		return initialized;
	}
	
	private void initialize( ) throws LeoException
	{
		// The language is read from the default locale once, at init, for example "en". Later
		// locale changes are not picked up here.
		int languageIdx = LeoLanguage.getIndex( getPhoneLanguage( ) );
		
		nativeInit( languageIdx );
	}
	///<summary>
	/// Cleanup the Leo interface.  This includes releasing all allocated memory and other resources.
	///</summary>
	///<exception cref="LeoException">If there is a problem deleting memory or other resources.</exception>
	public void cleanup( ) throws LeoException
	{
		nativeCleanup( );
		if ( leo == this )
		{
			leo = null;
			initialized = false;
		}
	}

	private String getPhoneLanguage( )
	{
		Locale locale = Locale.getDefault( );
		return locale.getLanguage( );
	}
	
	///<summary>
	/// Get a new VehicleSelectionQuery for the selection criteria described in a SelectionQueryDetails object.
	///</summary>
	///<param name="queryDetails">
	/// A filled-in SelectionQueryDetails object describing the criteria to be used to create the query.
	///</param>
	///<returns>
	/// A new VehicleSelectionQuery object based upon the request details.
	///</returns>	
	public VehicleSelectionQuery newQuery( SelectionQueryDetails queryDetails )
	{
		return new VehicleSelectionQuery(queryDetails);
	}
	
	private native void nativeInit( int language ) throws LeoException;
	private native void nativeCleanup( ) throws LeoException;
	static private native void nativeLanguageChanged( int language )  throws LeoException;
}
