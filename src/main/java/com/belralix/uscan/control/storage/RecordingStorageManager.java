/*
 * Saves SensorRecording objects as separate Java-serialized files in the app-private "recordings"
 * directory. Callers pass and receive plain names: these are URL-encoded into file names on save,
 * read and delete, and decoded when listed. saveRecording strips periods from the name. It also
 * adds a numeric suffix when the name is already taken, so an existing recording is not
 * overwritten. All the working methods are static, and the instance from getInstance holds no
 * state.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;

import com.belralix.uscan.util.SensorRecording;
import com.belralix.uscan.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RecordingStorageManager
{
    
	/**
	 * Created lazily without synchronization.
	 */
	private static RecordingStorageManager RECORDING_STORAGE_MANAGER;
	private static final String RECORDING_DIR = "recordings";
	
	private RecordingStorageManager()
	{
	}

    public static RecordingStorageManager getInstance()
    {
        if (RECORDING_STORAGE_MANAGER == null)
        {
        	RECORDING_STORAGE_MANAGER = new RecordingStorageManager();
        }
        return RECORDING_STORAGE_MANAGER;
    }

    /**
     * If the file name contains periods they will be stripped.
     */
    private static String stripPeriodsSinceTheyAreNotUTF8Encodable(String name)
    {

    	// Removes every period, so "trip.v2" is saved as "tripv2"; a name made only of periods
    	// becomes empty.
    	if (name.contains(".."))
    	{
    		name = name.replace("..", "");
    	}
    	
    	if (name.contains("."))
    	{
    		name = name.replace(".", "");
    	}
    	
		return name;
	}

	public static boolean saveRecording(Context context, String name, SensorRecording recording)
    {
		// Stripping runs before encoding, so the stored file name never contains a period.
		name = stripPeriodsSinceTheyAreNotUTF8Encodable(name);

		name = encodeFilename(name);
		
    	// Names in this list are decoded, which is why each comparison below decodes name first.
    	final List<String> recordingList = getSavedRecordingList(context);
    	
    	// Starts at 1 and is raised for each saved recording whose name matches exactly.
    	int sameNameCount = 1;
    	for(final String currentSavedRecordingName : recordingList)
    	{
    		if (decodeFilename(name).equals(currentSavedRecordingName))
    		{
    			sameNameCount++;
    		}
    	}
    	// Example: saving "Drive" when both "Drive" and "Drive 02" exist. The count becomes 2;
    	// "Drive 02" is taken, so it goes to 3; "Drive 03" is free, so the loop stops. Counts
    	// below 10 are padded with " 0", and counts from 10 up use a single space.
    	while (sameNameCount > 1 && recordingList.contains(decodeFilename(name) + (sameNameCount < 10 ? " 0" : " ") + sameNameCount))
    	{
    		sameNameCount++;
    	}
    	
    	if (sameNameCount > 1)
    	{
    		if (sameNameCount < 10)
    		{
        		// The suffix is encoded as well, so the stored name re-encodes from the
        		// decoded name that the list returns.
        		name = name + encodeFilename(" 0" + sameNameCount);
    		}
    		else
    		{
        		// Counts of 10 or more give a suffix such as " 12".
        		name = name + encodeFilename(" " + sameNameCount);
    		}
    	}

        // getDir creates the private directory if it does not exist yet.
        File sensorRecordingDir = context.getDir(RECORDING_DIR, Context.MODE_PRIVATE);

        File saveFile = new File(sensorRecordingDir, name);
        FileOutputStream fos = null;
        try
        {
            // A file of the same name would be overwritten; the suffix logic above keeps names
            // distinct.
            fos = new FileOutputStream(saveFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(recording);

            oos.flush();
            oos.close();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            // Runs on every path, so the file stream is released even when writeObject throws.
            StreamUtils.closeStream(fos);
        }
        
        return true;
    }
    
    public static SensorRecording readRecording(Context context, String name)
    {
    	// Expects the plain name as returned by getSavedRecordingList and encodes it to find the
    	// matching file.
    	name = encodeFilename(name);

        SensorRecording retRecording = null;
        File sensorRecordingDir = context.getDir(RECORDING_DIR, Context.MODE_PRIVATE);
        Object tempObject = null;

        File readFile = new File(sensorRecordingDir, name);
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(readFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            tempObject = ois.readObject();
            ois.close();

            // Anything other than a SensorRecording yields null, and so do a missing file and any
            // read error caught below.
            if (null != tempObject && tempObject instanceof SensorRecording)
            {
                retRecording = (SensorRecording) tempObject;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            StreamUtils.closeStream(fis);
        }
        return retRecording;
    }
    
    public static String encodeFilename(final String rawFilename)
    {
        try
        {
			// URLEncoder turns a space into "+", so "Drive 02" is stored as the file "Drive+02".
			// UTF-8 is always available on Java platforms.
			return URLEncoder.encode(rawFilename, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
            throw new RuntimeException("UTF-8 is an unknown encoding!?");
		}    	
    }

    public static String decodeFilename(final String encodedFilename)
    {
		try
		{
			return URLDecoder.decode(encodedFilename, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("UTF-8 is an unknown encoding!?");
		}
    }

    /**
     * Walks into subdirectories too and returns only the decoded file names, without paths.
     */
    public static ArrayList<String> getSavedRecordingList(Context context) {
    	/*
         * Assumes all files in the recordings dir are SensorRecording files.
         */
        File baseDir = context.getDir(RECORDING_DIR, Context.MODE_PRIVATE);
        ArrayList<File> savedFiles = getListFiles(baseDir);
        ArrayList<String> fileNames = new ArrayList<String>();
        for(File f : savedFiles)
        {
        	fileNames.add(decodeFilename(f.getName()));
        }
        
        return fileNames;
    }
    
    private static ArrayList<File> getListFiles(File parentDir) 
	{
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();
        for (File file : files) 
	    {
	    	if (file.isDirectory()) 
	    	{
	    		inFiles.addAll(getListFiles(file));
	    	}
	    	else
	    	{
	    		inFiles.add(file);
	        }
	    }

        return inFiles;
	}
    
    /**
     * Takes the plain name; returns false if no such file exists or the delete fails.
     */
    public static boolean deleteRecording(Context context, String name) 
    {
    	name = encodeFilename(name);

    	File baseDir = context.getDir(RECORDING_DIR, Context.MODE_PRIVATE);
    	File saveFile = new File(baseDir, name);
    	return saveFile.delete();
    }
}
