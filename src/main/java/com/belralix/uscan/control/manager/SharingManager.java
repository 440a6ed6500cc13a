package com.belralix.uscan.control.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import com.belralix.uscan.control.activity.SensorReadingsActivity;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.AsyncResult;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.vcicomm.utils.VCICommDebug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Singleton that renders views to a PNG in app storage and opens a share chooser for files.
 * openFile serves files by name.
 */
public class SharingManager implements AsyncTaskHandler<SharingManager.SharingTaskResultData> {
	
	/**
	 * Instance of singleton class
	 */
	private static SharingManager oSingleton;
	
	/**
	 * MIME type data for share file
	 */
	private static final String SHARE_TEXT_MIME_TYPE = "text/plain";
	private static final String SHARE_PNG_MIME_TYPE = "image/png";
	private static final String SHARE_FILE_AUTHORITY = "content://com.belralix.uscan/";
	/**
	 * openFile serves the rendered image under this name, and getShareFileName writes to the same
	 * name.
	 */
	private static final String SHARE_FILE_NAME = "USCAN.png";
	
	/**
	 * The context of this class (UI thread context)
	 */
	private Context mContext;
	
	/**
	 * The sharing task to share the data
	 */
	private SharingTask mSharingTask;
	
	/**
	 * Get singleton instance of the SharingManager
	 * @param context - UI thread context
	 * @return SharingManager instance
	 */
	public synchronized static SharingManager getManager(Context context) {
		/** If the instance is null, create one */
		if(null == oSingleton) {
			oSingleton = new SharingManager(context.getApplicationContext());
		}
		return oSingleton;
	}
	
	/**
	 * Constructor
	 *  */
	public SharingManager(Context context) {
		// getManager passes the application context. This public constructor stores whatever
		// context it is given.
		mContext = context;
	}
    
   
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    	ParcelFileDescriptor parcel = null;
    	File file = null;
    	// Only the last segment is matched, so any path ending in one of the two known names opens
    	// that file. Any other name throws FileNotFoundException.
    	String path = uri.getLastPathSegment();
    	ContentResolver resolver = mContext.getContentResolver();
    	
    	if(path.equals(SHARE_FILE_NAME)) {
    		file = new File(getShareFileName());
    		parcel = resolver.openFileDescriptor(Uri.fromFile(file), mode);
    	} else if(path.equals("vci_live_data_log.txt")) {
    		file = new File(VCICommDebug.getLiveDataFilePath(mContext));
    		parcel = resolver.openFileDescriptor(Uri.fromFile(file), mode);
    	}    	
    
    	//The file wasn't found, throw an exception.
    	if (parcel == null) {
    		throw new FileNotFoundException();
    	}
    	
    	return parcel;
    }
    
    
	
	/**
	 * Get the fully qualified file name for saving the uscan temporary share file
	 * @param none
	 * @returns the fully qualified file name of the share file
	 */
	public String getShareFileName() {
		String sFileName = null;
		
		/** If the context is not set, return null; */
		if(null == mContext) {
			return null;
		}
		
		// getExternalFilesDir gives null when external storage is unavailable. This method then
		// returns null.
		File oDirectory = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if(null != oDirectory) {
			sFileName = oDirectory.getPath() + "/" + SHARE_FILE_NAME;
		}
		return sFileName;
	}
	
	/**
	 * Initiate the sharing of a view
	 * @param uiContext - The UI context
	 * @param oViewToShare - The view to share
	 * @param oDialogTitle - The title to display in the share dialog
	 */
	public void shareView(UScanActivityBase uiContext, View oViewToShare, String oDialogTitle) {
		/** Notify the activity that sharing was requested - disable timeouts */
		uiContext.onSharingRequested();
		
		/** Create a bitmap from the given view */
        Bitmap oBitmap = Bitmap.createBitmap(oViewToShare.getWidth(), oViewToShare.getHeight(), Bitmap.Config.RGB_565);
        // RGB_565 drops alpha and uses 2 bytes per pixel, so a 1080 by 1920 view takes about 4 MB.
        // createBitmap throws if the view has zero width or height, for example before layout.
        Canvas canvas = new Canvas(oBitmap);
        oViewToShare.draw(canvas);
        
        /** Start asynchronous task to save the bitmap as a file */
        mSharingTask = new SharingTask();
        // Each call replaces mSharingTask. The manager removes itself as handler in processResult.
        mSharingTask.addHandler(this);
        // The task takes the bitmap and recycles it after writing.
        mSharingTask.execute(new SharingTaskData(uiContext, oDialogTitle, oBitmap));
	}
	
	/**
	 * Handle a file sharing with a given file and mime type
	 * @param uiContext - UI context
	 * @param oFileToShare - The file to share
	 * @param oDialogTitle - The dialog title to be displayed
	 * @param sShareFileMimeType - The MIME type of the file to be shared
	 */
	private void shareFile(UScanActivityBase uiContext, File oFileToShare, String oDialogTitle, 
			String sShareFileMimeType) {
		/** Create the URI to reference the file*/
		Uri oFileUri = Uri.fromFile(oFileToShare);
		
		/** Construct the intent to share the image */
		Intent oGeneralShareIntent = new Intent(android.content.Intent.ACTION_SEND);

		/** Set the intent flags and add the file */
		oGeneralShareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		oGeneralShareIntent.putExtra(android.content.Intent.EXTRA_STREAM, oFileUri);
		
		/** Add flags for reading and handling files */
		oGeneralShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		oGeneralShareIntent.setType(sShareFileMimeType);
		
		/** Present the share intent to the user */
		Intent oShareIntent = Intent.createChooser(oGeneralShareIntent, oDialogTitle);
		
		/** Start the activity for result */
		uiContext.startActivityForResult(oShareIntent, uiContext.getSharingRequestCode());
	}
	
	public void shareTextFile(UScanActivityBase uiContext, File oFileToShare, String oDialogTitle) {
		shareFile(uiContext, oFileToShare, oDialogTitle, SHARE_TEXT_MIME_TYPE);
	}

	/**
	 * Called by mSharingTask upon complete
	 * @param sharingTaskProvider - The task
	 * @param resultObj - The result object
	 * @returns none
	 */
	@Override
	public void processResult(AsyncTaskProvider<SharingTaskResultData> sharingTaskProvider, SharingTaskResultData resultObj) {
		 Boolean bSharingDataReady = false;
		 UScanActivityBase uiContext = resultObj.getData().getContext();
		 bSharingDataReady = resultObj.getResultState();
		 
		 /** If success was returned, then process the data */
		 if(bSharingDataReady) {
			/** Get the temporary share file */
			File shareFile = resultObj.getSharedFile();
			
			// The share-succeeded notice follows the chooser launch, so the activity learns of it
			// only after startActivityForResult.
			shareFile(uiContext, shareFile, resultObj.getData().getDialogTitle(), SHARE_PNG_MIME_TYPE);
			
			/** Notify the activity that sharing was successful - re-enable timeouts */
			uiContext.onSharingRequestSucceeded();
			
		 } else {
			 uiContext.onSharingRequestFailed();
			 
		 }
		 
		 // Removed after handling, so this task does not call the manager again.
		 sharingTaskProvider.removeHandler(this);
	}
	
	/**
	 * Nested class which extends the AsyncResult class -- extends as needed 
	 * for this class
	 *
	 */
    public static class SharingTaskResultData extends AsyncResult<Boolean, SharingTaskData> {
    	private File sharedFile;
    	
    	/**
    	 * Get the shared file instance
    	 * @param none
    	 * @return The shared file
    	 */
    	public File getSharedFile() {
    		return sharedFile;
    	}
    	
    	/**
    	 * This method sets the shared file instance
    	 * @param sharedFile - The shared file instance
    	 */
    	public void setSharedFile(File sharedFile) {
    		this.sharedFile = sharedFile;
    	}
    }
	
    /**
     * Asynchronous task data -- To make the amount of data available to the activity explicit. 
     * This is to post data to the task
     * 
     */
    private static class SharingTaskData {
    	 private String 			mDialogTitle;
    	 private Bitmap 			mBitmapToShare;
    	 private UScanActivityBase	mUIContext;
    	 
    	 public SharingTaskData(UScanActivityBase uiContext, String sDialogTitle, Bitmap oBitmap) {
    		 mUIContext = uiContext;
    		 mDialogTitle = sDialogTitle;
    		 mBitmapToShare = oBitmap;
    	 }
    	 
    	 public UScanActivityBase getContext() {
    		 return mUIContext;
    	 }
    	 
    	 public String getDialogTitle() {
    		 return mDialogTitle;
    	 }
    	 
    	 public Bitmap getBitmapToShare() {
    		 return mBitmapToShare;
    	 }
    }
    
	/**
	 * Background task to save the shr file to the disk
	 * 
	 */
	private static class SharingTask extends GenericAsyncTask<SharingTaskData, Void, SharingTaskResultData> {

		@Override
		protected SharingTaskResultData doInBackground(SharingTaskData... params) {
			FileOutputStream oOutputStream = null;
			SharingTaskData taskData = null;

			//Flush the result data and populate it with the relevant information.
			SharingTaskResultData resultData = new SharingTaskResultData();
			
			try {
			    // The state starts as success. It is set false if storage is not mounted or any
			    // exception occurs.
			    resultData.setResultState(true);
				taskData = params[0];
	            Bitmap oBitmapToShare = taskData.getBitmapToShare();
	            resultData.setData(taskData);
	            
	            /** If we have external storage available then save file there */
	            if(SharingManager.getManager(taskData.getContext()).getShareFileName() != null) {
	                // A null file name makes the File constructor throw NullPointerException. The
	                // catch below turns that into a failed result.
	                String sShareFileName = SharingManager.getManager(taskData.
	                        getContext()).getShareFileName();
	                File file = new File(sShareFileName);
	                oOutputStream = new FileOutputStream(file);
	                // PNG is lossless, so the quality value of 100 has no effect.
	                oBitmapToShare.compress(Bitmap.CompressFormat.PNG, 100, oOutputStream);
	                
	                //Attach the file to the result for notification.
	                resultData.setSharedFile(file);
	            } else {
	                resultData.setResultState(false);
	                Log.w("UScan", "Image storage not available.");
	            }
	            
	            /** No longer need this bitmap */
	            oBitmapToShare.recycle();
	            Runtime.getRuntime().gc();
	            
			} catch (Exception e) {
			    // Every exception ends here, so processResult always receives a result rather than
			    // the task failing.
			    resultData.setResultState(false);
				Log.i("UScan","Unable to share image.", e);
				
			} finally {
			    // The stream is closed on both paths. A close failure is only logged and leaves
			    // the result state unchanged.
			    if (oOutputStream != null) {
			        try {
			            oOutputStream.close();
			        } catch(IOException e) {
			            Log.e("UScan", "Closing file stream failed", e);
			        }
			    }
	        }
			
			//Clear the paused-for-share flag.
			SensorReadingsActivity.pausedForShareActivity = false;
			
			// The paused-for-share flag is cleared on success and failure alike, before the result
			// is delivered.
			return resultData;
		}
	}
}
