package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.dvdb.LeoDTC;
import com.belralix.leolibrary.localization.LeoString;

///<summary>A diagnostic trouble code and what the vehicle database knows of it. Filled by the Leo system.</summary>

public class DTCData
{
	///<summary>How a module holds a code.</summary>
	public enum CodeType
	{
		STORED,
		PENDING,
		PERMANENT
	}

	private LeoDTC					primaryCode		= null;
	private LeoDTC					secondaryCode	= null;
	private LeoString				definition		= null;
	private LeoString				failureReason	= new LeoString( );
	private boolean					generic			= false;
	private LeoVehicleModule		module			= null;
	private LeoString				moduleName		= null;
	private CodeType				codeType		= null;
	private LeoString				codeTypeText	= new LeoString( );
	private LeoDTCLicenseCategory	licenseCategory	= null;
	private FreezeFrame				freezeFrame		= null;

	public LeoDTC getPrimaryCode( )		{ return primaryCode; }

	///<summary>Get the second code of a code pair, null for a single code.</summary>
	public LeoDTC getSecondaryCode( )		{ return secondaryCode; }

	public LeoString getDefinition( )		{ return definition; }

	public LeoString getFailureReason( )	{ return failureReason; }

	///<summary>Get the definition followed by the failure reason, when there is one.</summary>
	public String getDefinitionWithFailureReason( ) throws LeoException
	{
		String reason = failureReason.get( );
		if ( reason == null || reason.length( ) == 0 )
			return definition.get( );

		return definition.get( ) + " - " + reason;
	}

	///<summary>True for a code that the SAE defines for every maker.</summary>
	public boolean isGeneric( )			{ return generic; }

	public LeoVehicleModule getModule( )	{ return module; }

	public LeoString getModuleName( )		{ return moduleName; }

	public CodeType getCodeType( )		{ return codeType; }

	public LeoString getCodeTypeText( )	{ return codeTypeText; }

	public LeoDTCLicenseCategory getLicenseCategory( )	{ return licenseCategory; }

	///<summary>Get the freeze frame stored with the code, null when the module keeps none.</summary>
	public FreezeFrame getFreezeFrame( )	{ return freezeFrame; }
}
