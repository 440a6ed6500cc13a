/*
 * Holds one snapshot of recorded sensor values as a fixed-size list of RecordedPID slots, one per
 * PID row. setPidAt converts a DiagnosticsItemPID into its slot, putting a placeholder in place of
 * null. getSensorList converts every slot back and fills empty slots with the same placeholder, so
 * its result has exactly one entry per row.
 */
package com.belralix.uscan.util;

import android.util.Log;

import com.belralix.uscan.model.DiagnosticsItemPID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordingFrame implements Serializable{
	
	/**
	 * Being public, the list can be reassigned, even to null, which setPidAt checks for.
	 */
	public List<RecordedPID> recordedPIDList; 
	
	/**
	 * Constructor- pre-allocate the list to the required number of elements.
	 * @param aPIDListSize number of PIDs in the frame
	 */
	public RecordingFrame ( int aPIDListSize)
	{
		// Arrays.asList returns a fixed-size list backed by the array. Every slot starts null; set
		// works, but add and remove throw UnsupportedOperationException.
		recordedPIDList = Arrays.asList(new RecordedPID[aPIDListSize]);
		
	}
	
	public List<RecordedPID> getRecordedPIDListRAW(){
		return recordedPIDList;
	}
	
	public List<DiagnosticsItemPID> getSensorList()
	{
		DiagnosticsItemPID tempSensor;
		// pre-allocate the list to the size of our collected sensors
		List<DiagnosticsItemPID> result = new ArrayList<DiagnosticsItemPID>( recordedPIDList.size() );
		
		for(RecordedPID aRecordedPID:recordedPIDList)
		{
			
			// Slots never filled by setPidAt are still null here. Each one gets a placeholder so
			// the result stays aligned with the row indexes.
			if ( aRecordedPID == null)
			{
		    	Log.e("NULL_PID_RECORD", "Found null recorded PID, injecting dummy");
				aRecordedPID = getDummyRecordedPID();
			}
			tempSensor = aRecordedPID.getAsDiagnosticItemPID();
			result.add(tempSensor);
		
		}
		return result;
	}

	public boolean setPidAt( int alongPIDs_RowIndex, DiagnosticsItemPID aPid)
	{
		if ( recordedPIDList != null )
		{
			RecordedPID aRecordedPid;
			if (aPid == null)
			{
				aRecordedPid = getDummyRecordedPID();
			}
			else
			{
				aRecordedPid = RecordedPID.convertDiagnosticItemPID(aPid);
			}
			// The index must be from 0 to size minus 1, or set throws IndexOutOfBoundsException.
			recordedPIDList.set(alongPIDs_RowIndex, aRecordedPid);
    		Log.e("Frame, list !null", "setPidAt aPid = " + aPid );
    		Log.e("Frame list !null", "setPidAt aRecordedPid= " + aRecordedPid );
			
		}
        else
        {
    		Log.e("RecordingFrame", "setPidAt recordedList = null, aPid = " + aPid );
    		Log.e("RecordingFrame", "setPidAt recordedList = null, aRecordedPid =" + null );
            return false;
        }
        return true;
	}
	/**
	 * Builds a new placeholder on each call, with "--" display strings, the long name UNKNOWN and
	 * graphing turned off, so a missing PID shows as a blank reading.
	 */
	private RecordedPID getDummyRecordedPID(){
		
		// placeholder values for a missing PID
		RecordedPID dummyRecordedPID = new RecordedPID();
		dummyRecordedPID.setModuleId( 3 );
		dummyRecordedPID.setSvdbKey(3);
		dummyRecordedPID.setValueType( 2);
		dummyRecordedPID.setGraphable(false);
		dummyRecordedPID.setLongName("UNKNOWN");
		dummyRecordedPID.setShortName("--");
		dummyRecordedPID.setEnglishUnits("--");
		dummyRecordedPID.setMetricUnits("--");
		dummyRecordedPID.setMetricValue(3);
		dummyRecordedPID.setMetricValueString("--");
		dummyRecordedPID.setEnglishValue(3);
		dummyRecordedPID.setEnglishValueString("--");
		return dummyRecordedPID;
		 
	}	
}
