package com.belralix.leolibrary.entities;

import com.belralix.leolibrary.common.LeoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

///<summary>What the vehicle database holds for one vehicle, as the Leo system resolved it. An empty profile
/// means that the vehicle database has nothing for the vehicle.</summary>

public class VehicleProfile implements Serializable
{
	private static final long serialVersionUID = 3391707205718523194L;

	private ArrayList<String> profile = new ArrayList<String>( );

	///<summary>Load the profile of the vehicle that the Leo system resolved last.</summary>
	///<exception cref="LeoException">If the Leo system has resolved no vehicle.</exception>
	public void load( ) throws LeoException
	{
		nativeLoad( profile );
	}

	///<summary>Make this the vehicle that the vehicle database works on.</summary>
	///<exception cref="LeoException">If the vehicle database refuses the profile.</exception>
	public void commit( ) throws LeoException
	{
		nativeCommit( profile );
	}

	///<summary>Resolve the profile again, after the vehicle database was upgraded.</summary>
	///<exception cref="LeoException">If the vehicle is no longer in the vehicle database.</exception>
	public void update( ) throws LeoException
	{
		nativeUpdate( profile );
	}

	public List<String> get( )
	{
		return profile;
	}

	public void set( List<String> profile )
	{
		this.profile = new ArrayList<String>( profile );
	}

	///<summary>A stored profile is rebuilt through the constructor, so that it is set up as a new one is.</summary>
	private Object readResolve( )
	{
		VehicleProfile copy = new VehicleProfile( );
		copy.profile = profile;
		return copy;
	}

	private native void nativeLoad( List<String> profile ) throws LeoException;
	private native void nativeCommit( List<String> profile ) throws LeoException;
	private native void nativeUpdate( List<String> profile ) throws LeoException;
}
