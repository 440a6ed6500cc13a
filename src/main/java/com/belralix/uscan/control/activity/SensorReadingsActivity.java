package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.GlobalAddressList;
import com.belralix.leolibrary.entities.GlobalAddressListEntry;
import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.GlobalCustomAddressListAdapter;
import com.belralix.uscan.control.adapter.GlobalRecordingListAdapter;
import com.belralix.uscan.control.adapter.ModuleDisplayAdapter;
import com.belralix.uscan.control.adapter.fragment.DataStreamFragmentPagerAdapter;
import com.belralix.uscan.control.fragment.DataStreamGridHostFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.interfaces.PlayBackRecordedSensorData;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.SharingManager;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.PlayRecordedDataStreamManager;
import com.belralix.uscan.control.manager.connection.SimpleDataStreamManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.RecordingStorageManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.ModuleDisplayConfig;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.RecordingFrame;
import com.belralix.uscan.util.SensorRecording;
import com.belralix.uscan.util.UScanConvert;
import com.viewpagerindicator.LinePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Shows the module and saved-recording selection list, then a paged 3 x 3 grid of sensor values
 * for live streaming, recording or playback. The mode is held in the static sensorViewState as one
 * of the SENSORVIEW_ constants.
 */
public class SensorReadingsActivity extends DataStreamActivity {

	/**
	 * Key for the sensor view state passed to and from the plot activity.
	 */
	public static final String FLAG_SENSOR_MODE = "recordFlag";
	
	/**
	 * flag when the plot is used in conjunction with the datastream activity.
	 */
	public static final String FLAG_FROM_PLOT_ACTIVITY = "plot_activity";
	
	/**
	 * Key for the current sensor page.
	 */
	public static final String FLAG_SENSOR_PAGE = "current_page";
	
	/**
	 * Key for the current recording frame position.
	 */
	public static final String FLAG_RECORDING_FRAME = "frame_position";

	/**
	 * Key for the recording file name.
	 */
	public static final String FLAG_RECORDING_FILENAME = "record_file_name";
	
	/**
	 * Constant that will be used as a flag and key when selecting custom viewmode
	 */
	public static final String FLAG_CUSTOM_VIEW_MODE = "is_custom";
	
	/**
	 * saved recording list position sent to the plot activity.
	 */
	public static final String FLAG_RECORDING_LIST_POSITION_CACHE = "file_position";

	/**
	 * Constant that will be used as a key to indicate if vci is present
	 */
	public static final String IS_VCI_PRESENT = "is_vci_present";

	/**
	 * Tag of the delete recording dialog.
	 */
	protected static final String DELETE_RECORDING_TAG = "delete_recording";

	public static final int NEXT_IMAGE_BUTTON = 1;
	public static final int PRE_IMAGE_BUTTON = 2;

    /**
     * Used for when the plot activity is launched to differentiate the return of its result
     */
    public static final int PLOT_ACTIVITY = 20;

    public static final int SENSOR_ACTIVITY_BACK = 30;

	private static final String TAG = "SensorReadingsActivity";

	/**
	 * Each pager page holds ROWS_PER_PAGE * COLUMNS_PER_PAGE = 9 pids. The pager adapter and the
	 * page-to-pid-range mapping both use these values.
	 */
	private static final int COLUMNS_PER_PAGE = 3;

	private static final int ROWS_PER_PAGE = 3;

	/**
	 * Constant to denote the view state when recording
	 */
	public static final int SENSORVIEW_RECORDING = 0;

	/**
	 * Constant to denote the view state when playback
	 */
	public static final int SENSORVIEW_PLAYBACK = 1;

	/**
	 * Constant to denote the view state when streaming live data
	 */
	public static final int SENSORVIEW_STREAM = 2;

	/**
	 * Constant to denote the view state when selecting a module or recording
	 */
	public static final int SENSORVIEW_SELECTION = 3;

	/**
	 * Current list view mode
	 */
	public static String tag = "";

	/**
	 * Value of tag while a user-selected sensor list is in use. tag is static, so every instance
	 * of this activity shares it.
	 */
	public static String CUSTOM_MODULE_LIST_CHECKBOX = "CUSTOM_MODULE_LIST_CHECKBOX";
	private static String ONLY_VIEWTYPE_LIST = "ONLY MODULE LIST";

	protected Button okButton;

	protected Button cancelButton;
	Intent onActivityResultIntent;

	
	Bundle bundleState = new Bundle(); 
	
	private String MODULE_AND_RECORD_LIST = "MODULE AND RECORD LIST";
	
	private boolean saveRecording = false;

	/**
	 * View stub holding the layout for the module select / saved recordings view. 
	 */
	private ViewStub addressStub;

	/**
	 * View containing the layout for the module select / saved recordings view. 
	 */
	private View addressContainer;

	/**
	 * Space to show the vehicles year in the address container.
	 */
	private TextView addressVehicleYear;

	/**
	 * Space to show the vehicle name in the address container.
	 */
	private TextView addressVehicleNickName;

	/**
	 * List view holding all the addresses.
	 */
	private ListView addressList;

	/**
	 * List view holding the saved recordings.
	 */
	private ListView recordList;

	protected GlobalRecordingListAdapter recordAdapter;

	private TextView recordingsHeader;

	/**
	 * Layout holding the ok / cancel buttons of the custom sensor selection.
	 */
	private LinearLayout layout_ok_cancel;

	/**
	 * Sensors currently displayed.
	 */
	List<DiagnosticsItemPID> sensorsToDisplay;

	/**
	 * List of saved recordings on the device.
	 */
	ArrayList<String> availableRecordingsList;

	/**
	 * Currently available display configs with an appended list per valid address
	 */
	List<ModuleDisplayConfig> availableModuleConfigs;

	/**
	 * Back and edit set this true, and nothing shown here sets it false again. Every later
	 * requiresGlobalAddressSelectionLaunch therefore rebuilds the module list and re-wires the ok
	 * button.
	 */
	private boolean backPressed = false;

	/**
	 * Available Configs for user custom selected sensor lists
	 * */
	List<ModuleDisplayConfig> availableDisplayConfigsForModule;

	/**
	 * View containing the layout for the data stream view. 
	 */
	private View readingsContainer;

	/**
	 * View pager handling sensor views
	 */
	private ViewPager readingsPager;

	/**
	 * indicator on the pager.
	 */
	private LinePageIndicator readingsPageIndicator;	

	/**
	 * Menu items view containing the layout for the data stream menu. 
	 */
	private View menuContainer;

	/**
	 * Button to toggle the units to english
	 */
	private RadioButton englishRadio;

	/**
	 * Button to toggle the units to metric
	 */
	private RadioButton metricRadio;

	/**
	 * Button to start/stop recording
	 */
	private ImageButton recordImageButton;

	/**
	 * ImageButton to go to the next frame
	 */
	private ImageButton nextImageButton;

	/**
	 * ImageButton to go to the previous frame
	 */
	private ImageButton preImageButton; 

	/**
	 * Edit button
	 */
	private ImageButton editImageButton;

	/**
	 * TextView to indicate the frame that the user is currently on
	 */
	private TextView frametTextView;

	/**
	 * Sensor data manager
	 */
	protected PlayBackRecordedSensorData playbackStreamManager;	

	/**
	 * Sensor fragment adapter
	 */
	private DataStreamFragmentPagerAdapter sensorFragmentAdapter;

	/**
	 * Simple delegate implementation responsible for handling stream data manager state changes.
	 */
	private DataStreamActivityManagerDelegate streamDelegate;

	/**
	 * PID Configuration
	 */
	private List<DiagnosticsItemPID> currentPidsRequested;
	
	/**
	 * Last requested range
	 */
	private PageIndexRange currentRangeRequested;
	
	/**
	 * Domain data manager providing the vehicle profile.
	 */
	private DomainDataManager domainManager;
	
	/*
	 * Saved Preferences storage for user prefs.
	 */
	private SharedPreferencesStore prefsStore;

	/**
	 * Control manager handling activity sharing.
	 */
	private SharingManager sharingManager;
	
	/**
	 * Current Grid Displayed!
	 */
	protected DataStreamGridHostFragment currentGrid;

	/**
	 * flag that indicates if the stream start was requested or not.
	 */
	private boolean hasRequestedStreamStart;

	/**
	 * flag that is used to monitor the pausing of the activity due to the graph being launch.
	 */
	private boolean pausedForGraphActivity;
	
	/**
	 * flag used to pause this activity due to display in the sharing activity overlay.
	 */
	public static boolean pausedForShareActivity;
	
	/**
	 * flag to know if vci is present or not.
	 */
	private boolean isVciPresent = true;

	/**
	 * Current sensor view state.
	 */
	public static int sensorViewState = 3;

	/**
	 * Keeps track of how many PID's we have added into this frame.  The first frame should have the amount of 
	 * PIDs totally needed for that module.
	 */
	protected int addedPidsInFrameCount = 0;

	/**
	 * Name of the recording being saved. It is replaced by the dialog text or by the plot activity
	 * result.
	 */
	private String recordingName = "unknown";


	/**
	 * New sensor recording object
	 */
	public SensorRecording sensorRecording = new SensorRecording();


	/**
	 * A frame of sensor data 
	 */
	protected RecordingFrame aFrame = null;

	/**
	 * 
	 * Dialog EditTExt to set recording name
	 */
	EditText userInput;

	/**
	 * Recording Frame Position
	 */
	int framePosition = 0;
	
	/**
	 * The position of the recording from the recording adapter
	 */
	int recordingListPositionSelected = 0;
	
	boolean isFromPlotActivity = false;
	
	String currentRecordingName = "unknown";
	
	boolean customSelected = false;
	
	int selectedModuleAddress = 0;
	
	boolean onActivityResult = false;

	/**
	 * Listener for the save-recording dialog shown when recording stops. The answer arrives in
	 * acceptDeclineDialogDismissed and the typed name in editTextContentsToPassBack.
	 */
	UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText recordSensorsDialogListener = new UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText() {
		
		// Last dialog answer. It starts false, so a name delivered before any dismissal is treated
		// as declined.
		boolean aResponse=false;
		
		@Override
		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialogFragment, boolean response) {
			aResponse=response;
		}

		@Override
		public void editTextContentsToPassBack(String contents) {
			// Every branch re-enables the record button, which onRecordClicked disabled while the
			// dialog was open.
			if(aResponse){
				// Locks this listener object, not the activity, so it does not exclude the
				// activity's synchronized methods.
				synchronized (this) {
					recordImageButton.setClickable(true);
					// user entered recording name
					recordingName = contents;
					
					// save the recording
					sensorRecording.setRecordingName(recordingName);
					RecordingStorageManager.saveRecording(getApplicationContext(), recordingName, sensorRecording);
					// After saving, the view switches to playback of the new recording from its
					// first frame.
					sensorViewState = SensorReadingsActivity.SENSORVIEW_PLAYBACK;
					framePosition = 0;
					SensorReadingsActivity.this.showRecordedFrame(framePosition);
					// Cleared so a later completed frame is not taken as the end of a recording.
					saveRecording = false;
					
					aFrame = null;
				}
			}else{
				recordImageButton.setClickable(true);
				// Declining drops every captured frame and returns to the live stream.
				resetRecorder();
				sensorViewState = SensorReadingsActivity.SENSORVIEW_STREAM;
				addedPidsInFrameCount = 0;
			}
		}

		@Override
		public void cancel() {
			
			Log.e("user Pressed Cancel", "check line 517 in" + TAG);
			
			//user pressed cancel
			
			recordImageButton.setClickable(true);
			// Cancel acts like declining: the frames are discarded and the live stream resumes.
			resetRecorder();
			sensorViewState = SensorReadingsActivity.SENSORVIEW_STREAM;
			addedPidsInFrameCount = 0;
		}
	};

	ViewPager.OnPageChangeListener onPageChangeTouched = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Swiping to another page requests the pid range of that page in the current mode.
			setSensorData(sensorViewState, position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	View.OnClickListener frameNavListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the two frame buttons may use this listener, because onCreate gives them
			// Boolean tags: true for next, false for previous.
			if((Boolean)v.getTag()){
				showRecordedFrame(framePosition + 1);
			}else{
				showRecordedFrame(framePosition - 1);
			}
		}
	};


	AdapterView.OnItemClickListener onRecordingSelected = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			displaySelectedRecording(position);
		}
	};


	protected String recordingNameToDelete;
	
	AdapterView.OnItemLongClickListener onRecordingSelectedForDeletion = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Re-reads the stored list so the pressed position is looked up in the same listing
			// the adapter was built from.
			availableRecordingsList = RecordingStorageManager.getSavedRecordingList(getApplicationContext());
			recordingNameToDelete=availableRecordingsList.get(position);
			String deltePrompt = getApplicationContext().getString(R.string.SID_DELETE_RECORDINGS_DIALOG);
			// The name is kept in recordingNameToDelete for the confirmation listener below.
			SensorReadingsActivity.this.showAcceptDeclineDialog(deltePrompt+"\n\n"+recordingNameToDelete , DELETE_RECORDING_TAG, uScanAcceptDeclineDialogListener, true);							
			return true;
		}
	};
	
	/**
	 * Listener for the delete recording confirmation dialog.
	 */
	UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener uScanAcceptDeclineDialogListener = new UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener(){
		@Override
		public void cancel() {
		}

		public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialogFragment,
				boolean response) {
			// Only a positive answer deletes. Cancel does nothing.
			if(response){
				deleteSelectedRecording(recordingNameToDelete);
			}
		}

	};
	
	AdapterView.OnItemClickListener onModuleSelected = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Positions index availableModuleConfigs, where each address has a standard entry
			// followed by its user-selected entry.
			prefsStore.setOnItemClickPosition(position);
			
			// Only the module-and-recording list starts loading a module. In the plain sensor
			// view, a tap just hides the frame and edit controls.
			if(tag.equals(MODULE_AND_RECORD_LIST)){
				
				saveModulePosAndNameToPrefs(position);
				
				ModuleDisplayConfig aConfig = availableModuleConfigs.get(position);
				
				selectedModuleAddress = aConfig.getModuleAddressIndex();
				
				// Both branches select the same address. The customSelected flag set for the
				// user-selected entry makes performCallbackFromSensorsReady show the sensor
				// checklist instead of the stream.
				if(aConfig.isCustom()){
					
					setupViewsForUserSelectedModule(position);

					selectGlobalAddressOnDataStreamActive();
					
					openProgressDialog("Loading Sensor List for User Selection...");

				}else{
					
					setupViewsForStandardSelectedModule(position);
					
					selectGlobalAddressOnDataStreamActive();
					
					openProgressDialog("Loading Sensors...");
					
				}
			}
			else if (tag.equals(ONLY_VIEWTYPE_LIST)){
				
				saveModulePosAndNameToPrefs(position);
				nextImageButton.setVisibility(View.GONE);
				preImageButton.setVisibility(View.GONE);
				frametTextView.setVisibility(View.GONE);
				editImageButton.setVisibility(View.GONE);
				openProgressDialog("Loading Sensors View...");
			}
		}
	};

	/**
	 * Notified when a graph is selected in the sensor grid; launches the plot activity.
	 */
	DataStreamGridHostFragment.DataStreamGridListener onShowGraphTouched = new DataStreamGridHostFragment.DataStreamGridListener(){

		@Override
		public void graphSelected(DataStreamGridHostFragment gridHostFragment, int row) {
						
			// Stops updatedPIDSynchronized from handling data while the plot is on top. It is
			// cleared when the plot returns an OK result.
			pausedForGraphActivity = true;
			
			readingsPager.requestDisallowInterceptTouchEvent(true);
			
			
			final int currentPageIndex = readingsPager.getCurrentItem();
			
			// Calculate PID index
			final int pidIndex = (currentPageIndex * (ROWS_PER_PAGE * COLUMNS_PER_PAGE)) + row;
			
			// Polling is narrowed to the single plotted pid.
			playbackStreamManager.updatePollingRange(pidIndex, pidIndex);

			if(tag.equals(CUSTOM_MODULE_LIST_CHECKBOX)){
				sensorFragmentAdapter.setPidMap(prefsStore.getCustomListArray());
				sensorFragmentAdapter.notifyDataSetChanged();				
			}else if(tag.equals(ONLY_VIEWTYPE_LIST)){
				List<DiagnosticsItemPID> list = playbackStreamManager.getDataStreamPids();
				list = list.subList(pidIndex, pidIndex + 1);
				// Completely replace collection
				sensorFragmentAdapter.setPidMap(list);
				sensorFragmentAdapter.notifyDataSetChanged();			
			}
			
			Intent intent = new Intent(SensorReadingsActivity.this, PlotActivity.class);
			intent.putExtra("PLOT_PID_INDEX_KEY", pidIndex);
			intent.putExtra(FLAG_RECORDING_LIST_POSITION_CACHE, recordingListPositionSelected);
			intent.putExtra(FLAG_RECORDING_FRAME, framePosition);
			intent.putExtra(FLAG_RECORDING_FILENAME, sensorRecording.getRecordingName());
			
			
			Log.e(TAG, "sending PlotActivity with CURRENT VIEW STATE OF = " + SensorReadingsActivity.sensorViewState);
			int sensorViewStateValue = 0;
			// Copies the state unchanged. Any value outside the four constants is sent as 0, which
			// is SENSORVIEW_RECORDING.
			switch(SensorReadingsActivity.sensorViewState){
				case SensorReadingsActivity.SENSORVIEW_RECORDING:
					sensorViewStateValue = SensorReadingsActivity.SENSORVIEW_RECORDING;
					break;
				case SensorReadingsActivity.SENSORVIEW_PLAYBACK:
					sensorViewStateValue = SensorReadingsActivity.SENSORVIEW_PLAYBACK;
					break;
				case SensorReadingsActivity.SENSORVIEW_STREAM:
					sensorViewStateValue = SensorReadingsActivity.SENSORVIEW_STREAM;
					break;
				case SensorReadingsActivity.SENSORVIEW_SELECTION:
					sensorViewStateValue = SensorReadingsActivity.SENSORVIEW_SELECTION;
					break;
			}
			
			Log.e(TAG, "sensorViewStateValue = " + sensorViewStateValue);
			Log.e(TAG, "currentPageIndex = " + currentPageIndex);

			intent.putExtra(FLAG_SENSOR_MODE, sensorViewStateValue);
			intent.putExtra(FLAG_SENSOR_PAGE, currentPageIndex);
			intent.putExtra(FLAG_CUSTOM_VIEW_MODE, customSelected);
			
			// Only playback sets this extra. For every other state it is absent.
			if(sensorViewState == SENSORVIEW_PLAYBACK){
				intent.putExtra("PLOT_IS_RECORD_FLAG", true);
			}
			
			// The result is handled in onActivityResult under request code PLOT_ACTIVITY.
			startActivityForResult(intent, PLOT_ACTIVITY);
			
		}

		@Override
		public void gridTapped(DataStreamGridHostFragment gridHostFragment) {
			// currently nothing needs to take action per change
		}
	};
	

    /**
     * Builds two configs per global address entry: the standard one, then a user-selected one with
     * the same address index. Entry k therefore sits at list positions 2k and 2k + 1.
     */
    private void setupModuleDisplayConfig(){
    	
        availableModuleConfigs = new ArrayList<ModuleDisplayConfig>();
        
		GlobalAddressList globalAddressList = null;
		// A LeoException here leaves the entry list empty, so no modules are offered.
		try {
			globalAddressList = playbackStreamManager.getGlobalAddressList();
		} catch (LeoException e1) {
			e1.printStackTrace(); // New behavior - LEO unsafe
			Log.e(TAG, "this is new behavior that is being caught because LEO is unstable");
		}
		
        List<GlobalAddressListEntry> entries = null;
		if(globalAddressList != null){
			entries = globalAddressList.getList();
		} else {
			entries = new ArrayList<GlobalAddressListEntry>();
		}
        
        
        for (GlobalAddressListEntry entry : entries) {
        	String entryName = "unknown";
			// A name that cannot be read is shown as "unknown".
			try {
				entryName = entry.getAddressString().get();
			} catch (LeoException e) {
				e.printStackTrace();
			}
            ModuleDisplayConfig aConfig = new ModuleDisplayConfig(entryName, entries.indexOf(entry)); 
            aConfig.setModuleName(entryName);
            availableModuleConfigs.add(aConfig);
        	
            //setup custom
            ModuleDisplayConfig aConfig2 = new ModuleDisplayConfig(entryName + " User Selected", entries.indexOf(entry)); 
            aConfig2.setCustom(true);
            aConfig2.setModuleName(entryName + " User Selected");
            availableModuleConfigs.add(aConfig2);
		}
    }
       
    /**
     * Fills the module list and the saved recordings list. The recordings header and list are
     * hidden when nothing is stored.
     */
    public void setupModuleListDisplay(){
		// Attach an adapter to the list
		ModuleDisplayAdapter dataAdapter = new ModuleDisplayAdapter(this,
				R.layout.list_item_global_address, availableModuleConfigs);
		addressList.setAdapter(dataAdapter);
		addressList.setOnItemClickListener(onModuleSelected);

		// Attach an adapter to the list
        availableRecordingsList = RecordingStorageManager.getSavedRecordingList(getApplicationContext());
        if(availableRecordingsList.size() != 0){
        	recordList.setVisibility(View.VISIBLE);
        	recordingsHeader.setVisibility(View.VISIBLE);
        	recordAdapter = new GlobalRecordingListAdapter(this, R.layout.list_item_global_address, availableRecordingsList);
        	recordList.setAdapter(recordAdapter);
        }else{

        	recordList.setVisibility(View.GONE);
        	recordingsHeader.setVisibility(View.GONE);
        }
        
		// With a VCI present but no configs, the address list keeps whatever visibility it had.
		if (isVciPresent){
			if(availableModuleConfigs.size() != 0){
				addressList.setVisibility(View.VISIBLE);
			}			
		}else{
			addressList.setVisibility(View.GONE);
		}
		// Closes the loading dialog opened when the selection was requested.
		if(isProgressDialogOpen){
			closeProgressDialog();
		}
      }

	/**
	 * Replaces sensorRecording with whatever was read. When the read yields null, sensorRecording
	 * stays null and false is returned.
	 */
	private boolean loadRecording(String recordingFileName){

		sensorRecording = RecordingStorageManager.readRecording(getApplicationContext(), recordingFileName);
        
    	if(sensorRecording != null){
    		return true;
    	}
    	
// return recording was successful, false otherwise
 		return sensorRecording != null;
	}
    
	/*
	 * Loads the selected recording when no recording is loaded.
	 */
	private boolean loadCachedRecordingIfNeeded(){
// If our local recording is null load the recording at the selected list position. 
		if (sensorRecording == null ){
        	// Loads the recording at recordingListPositionSelected. Returns true whenever a load
        	// was attempted, whatever its outcome.
        	loadRecording(RecordingStorageManager.getSavedRecordingList(getApplicationContext()).get(
        							recordingListPositionSelected));
        	return true;
		}

		return false;
 }
    
/**
 * The index must follow the order of getSavedRecordingList, which the recording adapter also uses.
 */
public void displaySelectedRecording(int recordingListPositionIndex){
        
        availableRecordingsList = RecordingStorageManager.getSavedRecordingList(getApplicationContext());
        
        recordingListPositionSelected = recordingListPositionIndex;
        loadRecording(availableRecordingsList.get(recordingListPositionIndex));
        	
    	// Show the frame
    	showRecordedFrame(0);

    }     


	/**
	 * Deletes recording.
	 * @param recordingName
	 */

	public void deleteSelectedRecording(String recordingName) {
		// Re-reads the stored list after deleting, and hides the list and header once it is empty.
		synchronized (this) {
			RecordingStorageManager.deleteRecording(getApplicationContext(), recordingName);
			availableRecordingsList = RecordingStorageManager.getSavedRecordingList(getApplicationContext());
			recordAdapter.setNewDataOnAdapter(availableRecordingsList);
			
        	if( availableRecordingsList.size() < 1){
        		recordList.setVisibility(View.GONE);
        		recordingsHeader.setVisibility(View.GONE);
        	}
		}
	}

	/*
	* Shows the recorded frame at the given position
	*/
	protected synchronized void showRecordedFrame(int myFrame){
		Log.e(TAG, "showRecordedFrame");
    	
    	loadCachedRecordingIfNeeded();
    	
    	//if myFrame is negative or too high, then just return out of here!
    	if(sensorRecording == null || myFrame < 0 || myFrame >= sensorRecording.getRecordingFrames().size()){
    		return;
    	}
    	
    	framePosition = myFrame;
    	
    	Log.e(TAG, "framePosition = " + framePosition);
    	Log.e(TAG, "frame = " + myFrame);
    	
    	// Playback passes null pids, which leaves the stream manager's pid list unchanged.
    	setSensorData(SENSORVIEW_PLAYBACK, readingsPager.getCurrentItem());
    	
    	setSensorDisplay(sensorRecording.getRecordingFrameAt(framePosition).getSensorList());
    	    	
    	// Kept so that a unit change can redraw the same frame.
    	sensorsToDisplay = sensorRecording.getRecordingFrameAt(framePosition).getSensorList(); 

    	Log.e(TAG, "sensorsToDisplay from getSensorList (DiagPidsList) SIZE = " + sensorsToDisplay.size() );
    	Log.e(TAG, "sensorsToDisplay toString = " + sensorsToDisplay.toString() );

		ArrayList<RecordingFrame> recordingFrames = sensorRecording.getRecordingFrames();
		
// enable/disable recording controls.    	
			recordImageButton.setVisibility(View.GONE);
			editImageButton.setVisibility(View.GONE);			
			// Next is hidden on the last frame, e.g. at position 4 of 5 frames. INVISIBLE keeps
			// its space, so the bar layout does not shift.
			if(recordingFrames.size() < 1 || (framePosition >= (recordingFrames.size() - 1))){
				nextImageButton.setVisibility(View.INVISIBLE);
			}else{
				nextImageButton.setVisibility(View.VISIBLE);
			}
			// Previous is shown from frame 1 on.
			if(framePosition > 0){
				preImageButton.setVisibility(View.VISIBLE);
			}else{
				preImageButton.setVisibility(View.INVISIBLE);
			}
		
		frametTextView.setVisibility(View.VISIBLE);
		// The label shows the zero-based position, so the first frame reads "Frame 0".
		frametTextView.setText("Frame " + framePosition);
		readingsPager.requestLayout();
		sensorFragmentAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Drops every captured frame and starts an empty recording. Resetting the frame counter is
	 * left to the caller.
	 */
	private void resetRecorder(){
		frametTextView.setVisibility(View.GONE);
		saveRecording = false;	
		aFrame = null;
		sensorRecording = new SensorRecording();
	}
	
	private void removeViewsForSensorReadingsView(){
		addressContainer.setVisibility(View.GONE);
		addressList.setVisibility(View.GONE);
		recordList.setVisibility(View.GONE);
		recordingsHeader.setVisibility(View.GONE);
		layout_ok_cancel.setVisibility(View.GONE);
	}
	
	private void setupViewsForUserSelectedModule(int position){

		 // Must be set before the sensors arrive, since performCallbackFromSensorsReady uses it to
		 // choose which view to show.
		 customSelected = true;
		
		saveModulePosAndNameToPrefs(position);
		
		removeViewsToSetupModulesView();
		
		tag = CUSTOM_MODULE_LIST_CHECKBOX;
		
	}
	
private void setupViewsForStandardSelectedModule(int position){
    
		saveModulePosAndNameToPrefs(position);
		
		removeViewsToSetupModulesView();
		
		tag = ONLY_VIEWTYPE_LIST;
	}
      
	/**
	 * Hides both containers while the chosen module's sensors load under the progress dialog.
	 */
	private void removeViewsToSetupModulesView(){
    	addressContainer.setVisibility(View.GONE);
    	
		//setup the viewing dynamics for selected view
    	readingsContainer.setVisibility(View.GONE);
		nextImageButton.setVisibility(View.GONE);
		preImageButton.setVisibility(View.GONE);
		frametTextView.setVisibility(View.GONE);	
		editImageButton.setVisibility(View.GONE);
	}
	
	/**
	* 
	* Displays sensor list for user to choose from.
	*/
	public void displayCustomSensorSelection() {
		// Shows, in portrait, a checklist of every pid of the selected module.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		readingsContainer.setVisibility(View.GONE);
		menuContainer.setVisibility(View.GONE);
		layout_ok_cancel.setVisibility(View.VISIBLE);
		if (isVciPresent) {
			addressList.setVisibility(View.VISIBLE);
		} else {
			addressList.setVisibility(View.GONE);
		}

		// Attach an adapter to the list
		List<DiagnosticsItemPID> list = playbackStreamManager.getDataStreamPids();

		// One stored check flag per pid, so the ok button can match flags to pids by index.
		this.prefsStore.setCustomListCheckCount(list.size());
		
		GlobalCustomAddressListAdapter dataAdapter = new GlobalCustomAddressListAdapter(
				this, R.layout.list_item_global_address, list, prefsStore);
		addressList.setAdapter(dataAdapter);
		dataAdapter.notifyDataSetChanged();
		addressContainer.setVisibility(View.VISIBLE);
		tag = CUSTOM_MODULE_LIST_CHECKBOX;

	}

	/**
	 * Refreshes the view for the request new unit types.
	 * @param button
	 * @param unitsType newer units
	 */
	private void refreshViewForUnitButtons(View button, LeoConversionUnits unitsType){
		
		// The unit click handlers have already stored this value, so this write repeats it before
		// the redraw.
		prefsStore.setSystemOfUnits(unitsType);
		setSensorDisplay(sensorsToDisplay);
	}


	/**
	 * Refreshes the view after pids values updated for the view.
	 * @param aList
	 */
	public synchronized void updateSensorViewsFromList( List<DiagnosticsItemPID> aList){
		
		// The first batch of values ends any loading dialog.
		if(isProgressDialogOpen){
			closeProgressDialog();
		}
		
		// The readings grid is shown in landscape, and the selection views in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		if(sensorViewState == SENSORVIEW_PLAYBACK){ 

			sensorFragmentAdapter.setPidMap(aList);
			sensorFragmentAdapter.notifyDataSetChanged();
			readingsPager.requestLayout();
			if(currentGrid != null){
				if(currentGrid.getView() != null){
					currentGrid.getView().requestLayout();
				}
			}
		}else if(sensorViewState == SENSORVIEW_STREAM){
			// With a custom list, the manager's current pid list is used instead of the list
			// passed in.
			if(customSelected){
					sensorFragmentAdapter.setPidMap(playbackStreamManager.getDataStreamPids());

			}else{
				sensorFragmentAdapter.setPidMap(aList);
			}
			
			// Completely replace collection
			sensorFragmentAdapter.notifyDataSetChanged();
			readingsPager.requestLayout();
		}else if (sensorViewState == SENSORVIEW_RECORDING){
			sensorFragmentAdapter.setPidMap(aList);
			sensorFragmentAdapter.notifyDataSetChanged();
			readingsPager.requestLayout();
			if(currentGrid != null){
				if(currentGrid.getView() != null){
					currentGrid.getView().requestLayout();
				}
			}
		}
		
		// addressContainer stays null until the stub is first inflated.
		if(addressContainer != null){
			addressContainer.setVisibility(View.GONE);
		}
		
		readingsContainer.setVisibility(View.VISIBLE);
		menuContainer.setVisibility(View.VISIBLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	
	/*
	 * Entry point from the system UI.
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate so that the selection view starts in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	
        super.onCreate(savedInstanceState);
        
        Log.e(TAG, "onCreate");


        // sensorViewState is static and outlives earlier instances, so each new activity starts
        // from selection.
        SensorReadingsActivity.sensorViewState = SENSORVIEW_SELECTION;

        final Intent intent = getIntent();
        if(intent != null){
        	final Bundle extras = intent.getExtras();
        	// check for VCI availability
        	if(extras != null){
    	    	// When the extra is absent, a VCI is assumed.
    	    	this.isVciPresent = extras.getBoolean(IS_VCI_PRESENT, true);        		
        	}
        }

        
        //set up plot playback stream manager        
        if(isVciPresent){
        	//used by default
        	playbackStreamManager = streamManager;
        }else{
        	//used for playback without a VCI
        	playbackStreamManager = new PlayRecordedDataStreamManager();
        }
        

        
        // Leaves before any view lookup if the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        
        domainManager = DomainDataManager.getDomainDataManager(this);
    	
		// The delegate is created once here. Back and edit replace it with a fresh instance.
		if(streamDelegate == null){
			streamDelegate=new DataStreamActivityManagerDelegate();
		}
		
        
        // - SharedPreferencesStore
        prefsStore = SharedPreferencesStore.getStore(this);
        
        // control manager handling activity sharing.
        sharingManager = SharingManager.getManager(this);
        
        
		// Inflate the layout
		setContentView(R.layout.activity_datastream);
		
		ConnectionManager.FLAG_CUSTOM = false;
		
		// Get a handle to the views            
		addressStub = (ViewStub) findViewById(R.id.activity_datastream_sensor_container_stub);
		readingsContainer = findViewById(R.id.activity_datastream_sensor_container);		
   		readingsContainer.setVisibility(View.GONE);
		readingsPager = (ViewPager) findViewById(R.id.activity_datastream_sensor_view_pager);
        readingsPageIndicator = (LinePageIndicator) findViewById(R.id.activity_datastream_sensor_pager_indicator);
        menuContainer = findViewById(R.id.activity_datastream_action_bar);
        englishRadio = (RadioButton) findViewById(R.id.activity_datastream_english_radio);
        metricRadio = (RadioButton) findViewById(R.id.activity_datastream_metric_radio);
		recordImageButton = (ImageButton) findViewById(R.id.activity_datastream_action_record);
		nextImageButton = (ImageButton) findViewById(R.id.activity_datastream_action_next);
		preImageButton = (ImageButton) findViewById(R.id.activity_datastream_action_previous);
		frametTextView = (TextView) findViewById(R.id.activity_custom_datastream_lebal);
		editImageButton = (ImageButton) findViewById(R.id.activity_datastream_action_edit);
		editImageButton.setVisibility(View.GONE);
		
		// The Boolean tags tell frameNavListener which direction each button moves.
		nextImageButton.setTag((Boolean)true);
		nextImageButton.setOnClickListener(frameNavListener);
		preImageButton.setTag((Boolean)false);
		preImageButton.setOnClickListener(frameNavListener);
		
        // intialize unit button
        final LeoConversionUnits systemOfUnits = prefsStore.getSystemOfUnits();
        
        final boolean isEnglishSelected = systemOfUnits == LeoConversionUnits.ENGLISH ? true: false;
        if(isEnglishSelected){
        	englishRadio.setChecked(true);
        }else{
        	metricRadio.setChecked(true);
        }
		
	   // The adapter starts with the manager's current pid list and pages it ROWS_PER_PAGE x
	   // COLUMNS_PER_PAGE.
	   sensorFragmentAdapter = new DataStreamFragmentPagerAdapter(
 			getSupportFragmentManager(), prefsStore,
		playbackStreamManager.getDataStreamPids(),
		ROWS_PER_PAGE,
		COLUMNS_PER_PAGE
		,onShowGraphTouched
        );
        readingsPager.setAdapter(sensorFragmentAdapter);
        readingsPageIndicator.setViewPager(readingsPager);
        // The page listener goes on the indicator, because LinePageIndicator takes over the
        // pager's own page change listener once it is bound.
        readingsPageIndicator.setOnPageChangeListener(onPageChangeTouched);
       
    }
  
    
    /**
     * Pid index range of one pager page. Both ends are included.
     */
    private class PageIndexRange{
    	public int startIndex;
    	public int endIndex;
    	public boolean isInRange(int anIndex){
    		if(anIndex >= startIndex && anIndex <= endIndex){
    			return true;
    		}else{
    			return false;
    		}
    	} 
    }



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the plot activity restores state. Any other result leaves the
		// view as it was.
		if (resultCode == RESULT_OK && requestCode == PLOT_ACTIVITY)  {
			Log.e(TAG, "onActivityResult");
			
            //Make sure we start from the position that we last were in.
			pausedForGraphActivity = false;
			pausedForShareActivity = false;
			// kept for onStart to restore the state returned by the plot activity
			onActivityResultIntent = data;
			int aRecordFlag = data.getIntExtra(FLAG_SENSOR_MODE, SENSORVIEW_STREAM);
			data.getIntExtra(FLAG_SENSOR_PAGE, -1);
			
			customSelected = data.getBooleanExtra(FLAG_CUSTOM_VIEW_MODE, false);
			
			onActivityResult = true;
			
			recordingName = data.getStringExtra(FLAG_RECORDING_FILENAME);
			// A missing extra gives -1, which showRecordedFrame ignores.
			framePosition = data.getIntExtra(FLAG_RECORDING_FRAME, -1);
			// Set before resetSensorsFromGraphToDisplay, which reads this field rather than its
			// second argument.
			sensorViewState = aRecordFlag;
			
			resetSensorsFromGraphToDisplay(customSelected, aRecordFlag);
			
			recordingListPositionSelected = data.getIntExtra(FLAG_RECORDING_LIST_POSITION_CACHE, -1);
			
			// The plot returns to the readings grid, which is shown in landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
		}
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	Log.e(TAG, "onStart");
    	
    	Intent intent = getIntent();
    	
		// A held plot result replaces the launch intent for this start. It is cleared at the end,
		// so it is applied only once.
		if(onActivityResultIntent == null){
	    	Log.e(TAG, "onStart contains onActivityResultIntent == null");
		}else{
			intent = onActivityResultIntent;
	    	Log.e(TAG, "onStart contains onActivityResultIntent != null");
		}
    	
    	intent.getBooleanExtra(FLAG_FROM_PLOT_ACTIVITY, false);
    	// With no mode extra, the activity starts in selection.
    	int recordFlag = intent.getIntExtra(FLAG_SENSOR_MODE, SENSORVIEW_SELECTION);
		intent.getBooleanExtra(FLAG_CUSTOM_VIEW_MODE, false);
    	int currentPageIndex = intent.getIntExtra(FLAG_SENSOR_PAGE, 0);
    	
    	Log.e(TAG, "onStart incomingSensorViewState = " + recordFlag);
    	Log.e(TAG, "onStart incomingSensorPage = " + currentPageIndex);
	    
    	// Paired with removeDelegate in onStop, so the delegate receives stream events only
    	// between start and stop.
    	playbackStreamManager.addDelegate(streamDelegate);    		
    	
    	setSensorData(recordFlag, currentPageIndex);
    	
        // Playback gets no live updates, so the stored frame is redrawn.
        if(sensorViewState == SENSORVIEW_PLAYBACK){
        	showRecordedFrame(framePosition);
        }
        
        if(intent == onActivityResultIntent){
        	onActivityResultIntent = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
    }

    @Override
    protected void onStop() {
        super.onStop();

        playbackStreamManager.removeDelegate(streamDelegate);
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    
    @Override
    protected void onResume() {
        super.onResume();
    }


	@Override
	public void onBackPressed() {
		//Toggle views for configuredLayout
		if ( addressContainer != null && addressContainer.getVisibility() != View.VISIBLE){
			backPressed = true;
			
			onActivityResult = false;
			selectedModuleAddress = 0;
			framePosition = 0;
			addedPidsInFrameCount = 0;
			customSelected = false;
			tag = "";
			
			// The old delegate is removed before the fresh one is added, so only one stays
			// registered.
			playbackStreamManager.removeDelegate(streamDelegate);
			// clear active address
			playbackStreamManager.invalidateSelectedGlobalAddress();

			streamDelegate = new DataStreamActivityManagerDelegate();
			// Null makes the next setPollingRange call go through selectInitialPollingRange again.
			currentRangeRequested = null;
			playbackStreamManager.addDelegate(streamDelegate);

			// Hide the recordList and re-enable if 
			// anything is saved
			if (doRecordingsExists()){
				recordList.setVisibility(View.VISIBLE);
			}else{
				recordList.setVisibility(View.GONE);
			}
			playbackStreamManager.invalidateSelectedGlobalAddress();
			
			// Switching to selection may relaunch the stream and show the reading dialog.
			setSensorData(SensorReadingsActivity.SENSORVIEW_SELECTION, readingsPager.getCurrentItem());

			// We requested a return to the global list - so get it...
			streamDelegate.requiresGlobalAddressSelectionLaunch();

			if(isVciPresent){
				addressList.setVisibility(View.VISIBLE);				
			}else{
				addressList.setVisibility(View.GONE);											
			}
			
		
			addressContainer.setVisibility(View.VISIBLE);
			
			aFrame = null;
			
			sensorViewState = SENSORVIEW_SELECTION;
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			readingsContainer.setVisibility(View.GONE);
			menuContainer.setVisibility(View.GONE);
			layout_ok_cancel.setVisibility(View.GONE);
			
		}else{
			finish();
			super.onBackPressed();			
		}
		
	}

	/*
	 * Shares the sensor readings view.
	 */
	
	public void onShareClicked( final View aView){		
		// Stops updatedPIDSynchronized from handling data while the share overlay is up. It is
		// cleared on a plot result and when recording stops.
		pausedForShareActivity = true;
		sharingManager.shareView(SensorReadingsActivity.this, readingsContainer, getResources().getString(R.string.SID_TITLE_SHARE_USCAN));
	}
	
	/*
	 * handles the starting/stopping of the record process.
	 */
	public void onRecordClicked( final View aView){	
		// Toggles recording. Starting clears earlier frames and polls every pid, so each frame can
		// be filled.
		if(sensorViewState != SENSORVIEW_RECORDING){
			resetRecorder();
			setSensorData(SensorReadingsActivity.SENSORVIEW_RECORDING, readingsPager.getCurrentItem());
			editImageButton.setVisibility(View.GONE);
			recordImageButton.setImageResource(R.drawable.ic_action_stop);
		}else if(sensorViewState == SENSORVIEW_RECORDING){
			// this call back TOGGLE as we go.
			saveRecording = true;
			editImageButton.setVisibility(View.GONE);
			recordImageButton.setImageResource(R.drawable.ic_action_video);
			// Disabled until the save dialog is answered.
			recordImageButton.setClickable(false);
			frametTextView.setText("");
			frametTextView.setVisibility(View.GONE);
			pausedForShareActivity = false;
			
			String sensorEntryName = ""; 
			// Module names are stored under the position string in saveModulePosAndNameToPrefs,
			// and are read back here with the same key.
			String prefsModuleName = this.prefsStore.getModuleName(String.valueOf(prefsStore.getModulePosition()));
		    sensorEntryName = getModuleAndDateString(prefsModuleName);
	        	    
			showAcceptDeclineDialogWithEditText(
					"You may edit the following. Press Save Recording when complete", 
					"SAVE LIVE DATA AS RECORDING", 
					sensorEntryName,
					"Save Recording", 
					"RECORDING_TAG", recordSensorsDialogListener);
			
		}
	}

	/**
	 * Builds the default recording name as module name, month, day with suffix, then time. "Module
	 * Engine" on day 02 at 3:04:05 PM gives "Engine <month> 02nd 3:04:05pm".
	 */
	private String getModuleAndDateString(String moduleNameToDisplay){
		final SimpleDateFormat sdfMonths = new SimpleDateFormat("MMM", Locale.getDefault());
		// "dd" is zero padded, so day 1 is "01" and still ends in "1".
		final SimpleDateFormat sdfDays = new SimpleDateFormat("dd", Locale.getDefault());
		final SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm:ss");
		final SimpleDateFormat sdfAMPM = new SimpleDateFormat("a"); // PM or AM
		Calendar currentDate = Calendar.getInstance();
		
		String strCurrentMonth = sdfMonths.format(currentDate.getTime());
		String strCurrentDay = sdfDays.format(currentDate.getTime());
		String strCurrentMonthDay= strCurrentMonth + " " + strCurrentDay;
		
		String strCurrentTime = sdfTime.format(currentDate.getTime());
		String amPmStr = sdfAMPM.format(currentDate.getTime());
		
		//month and day; the module name is prepended after the suffix
		String sensorEntryName = strCurrentMonthDay ;
		
		//add st, nd, rd, or th for the day
        if(strCurrentDay.endsWith("1") && !strCurrentDay.endsWith("11")){
          	// Days 11, 12 and 13 take "th". Other days ending in 1, 2 or 3 take "st", "nd" or
          	// "rd", e.g. 21st, 22nd, 23rd.
          	sensorEntryName= sensorEntryName.replace(strCurrentDay, strCurrentDay + "st"); 
        }else if(strCurrentDay.endsWith("2") && !strCurrentDay.endsWith("12")){
        	sensorEntryName= sensorEntryName.replace(strCurrentDay, strCurrentDay + "nd"); 
        }else if(strCurrentDay.endsWith("3") && !strCurrentDay.endsWith("13")){
        	sensorEntryName= sensorEntryName.replace(strCurrentDay, strCurrentDay + "rd");            
        }else{
        	sensorEntryName= sensorEntryName.replace(strCurrentDay, strCurrentDay + "th"); 
        	}
        
        // The AM/PM marker is lowercased and joined to the time without a space, e.g. "3:04:05pm".
        sensorEntryName = moduleNameToDisplay + " " + sensorEntryName +  " " + strCurrentTime + amPmStr.toLowerCase();
        
        // Strips every "Module ", so "Module Engine" becomes "Engine".
        if(sensorEntryName.contains("Module ")){
        	sensorEntryName = sensorEntryName.replace("Module ", "");
        }	        
		
		return sensorEntryName;
	}
	
	/*
	 * sets the unit prefs to english.
	 */
	public void onEnglishUnitsClicked(final View aView){
		// refreshViewForUnitButtons stores the same value again before redrawing.
		prefsStore.setSystemOfUnits(LeoConversionUnits.ENGLISH);
		refreshViewForUnitButtons(aView, LeoConversionUnits.ENGLISH);
	}
	
	/*
	 * sets the unit prefs to metric.
	 */
	public void onMetricUnitsClicked(final View aView){
		prefsStore.setSystemOfUnits(LeoConversionUnits.METRIC);
		refreshViewForUnitButtons(aView, LeoConversionUnits.METRIC);
	}

	/*
	 * Returns to the module / recording selection view.
	 */
	private void onEditClicked(final View aView){
		// Performs the same return to the module list as the first branch of onBackPressed. With
		// the list already shown, it does nothing.
		if ( addressContainer != null && addressContainer.getVisibility() != View.VISIBLE){
			backPressed = true;
			
			onActivityResult = false;
			selectedModuleAddress = 0;
			framePosition = 0;
			addedPidsInFrameCount = 0;
			customSelected = false;
			tag = "";
			
			playbackStreamManager.removeDelegate(streamDelegate);
			// clear active address
			playbackStreamManager.invalidateSelectedGlobalAddress();

			streamDelegate = new DataStreamActivityManagerDelegate();
			currentRangeRequested = null;
			playbackStreamManager.addDelegate(streamDelegate);

			if (doRecordingsExists()){
				recordList.setVisibility(View.VISIBLE);
			}else{
				recordList.setVisibility(View.GONE);
			}
			playbackStreamManager.invalidateSelectedGlobalAddress();
			
			setSensorData(SensorReadingsActivity.SENSORVIEW_SELECTION, readingsPager.getCurrentItem());

			streamDelegate.requiresGlobalAddressSelectionLaunch();

			if(isVciPresent){
				addressList.setVisibility(View.VISIBLE);				
			}else{
				addressList.setVisibility(View.GONE);											
			}
			
			addressContainer.setVisibility(View.VISIBLE);
			
			aFrame = null;
			
			sensorViewState = SENSORVIEW_SELECTION;
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			readingsContainer.setVisibility(View.GONE);
			menuContainer.setVisibility(View.GONE);
			layout_ok_cancel.setVisibility(View.GONE);
		}
	}

	// restores the displayed sensors on return from the plot activity
	
	private void resetSensorsFromGraphToDisplay(boolean customSelected, int sensorViewStateOnReturn){
    	
		//Reset sensor view
    	if(this.sensorViewState == SENSORVIEW_STREAM){
    		
    		//reset the liveStream View
    		if(customSelected){    			
    			// In stream mode the grid shows either the stored custom list or the manager's
    			// pids, following the flag returned by the plot.
    			sensorsToDisplay = prefsStore.getCustomListArray();
    		}else{
    			sensorsToDisplay = playbackStreamManager.getDataStreamPids();
    		}
    	}else if(this.sensorViewState == SENSORVIEW_PLAYBACK){
    		
    		//reset the plot View
    		sensorsToDisplay = sensorRecording.getRecordingFrames().get(framePosition).getSensorList();
    	}
    }
	
	/**
	 * Sets the view state for the action bar buttons include play/pause
	 */
private void setSensorView(int aSensorView, int pageIndex){

		
		Log.e(TAG, "sensorViewSelection triggrred when sensorViewState = " + aSensorView );
		
		// Recording shows the stop icon, streaming shows the record icon, and playback hides the
		// record button.
		switch (aSensorView) {
		case SENSORVIEW_RECORDING:
			recordImageButton.setImageResource(R.drawable.ic_action_stop);
			recordImageButton.setVisibility(View.VISIBLE);
			break;
		case SENSORVIEW_PLAYBACK:
			recordImageButton.setVisibility(View.GONE);
			editImageButton.setVisibility(View.GONE);
			break;
		case SENSORVIEW_STREAM:
			recordImageButton.setImageResource(R.drawable.ic_action_video);
			recordImageButton.setVisibility(View.VISIBLE);
			break;
		case SENSORVIEW_SELECTION:
			Log.e(TAG, "sensorViewSelection triggrred when sensorViewState = " + aSensorView );
			break;
		default:
			break;
		}
	}
    
/**
 * Sets the mode and requests the pids and polling range it needs: every pid while recording, only
 * the current page's pids otherwise.
 */
private void setSensorData(int aSensorView, int pageIndex){
	SensorReadingsActivity.sensorViewState = aSensorView;
	
	boolean configureDataStream = true;
	setSensorView(aSensorView, pageIndex);
	
	// True when the stream was already active or could not be launched. False only when a launch
	// has just begun.
	configureDataStream = configureDataStream();
	
	switch (aSensorView) {
	case SENSORVIEW_RECORDING:
		
		SensorReadingsActivity.sensorViewState = SENSORVIEW_RECORDING;
		 
		setPids(sensorsToDisplay);
		
		// set whole range - On record, we should have all of them
		PageIndexRange aRange = new PageIndexRange();
		aRange.startIndex = 0;
		// Every pid is polled so that each frame can be filled. With 20 pids, the range is 0 to
		// 19.
		aRange.endIndex = playbackStreamManager.getDataStreamPids().size() - 1;
		setPollingRange(aRange);

		this.setSensorDisplay(sensorsToDisplay);
		
		break;
	case SENSORVIEW_PLAYBACK:
		
		SensorReadingsActivity.sensorViewState = SENSORVIEW_PLAYBACK;

		// Null keeps the manager's pid list unchanged.
		setPids(null);

		setPollingRange(this.getCollectionRangeFromPageIndex(pageIndex));
		
		break;
	case SENSORVIEW_STREAM:
		
		SensorReadingsActivity.sensorViewState = SENSORVIEW_STREAM;

		setPids(sensorsToDisplay);

		setPollingRange(this.getCollectionRangeFromPageIndex(pageIndex));

		this.setSensorDisplay(sensorsToDisplay);
		
		break;
	case SENSORVIEW_SELECTION:
		
		SensorReadingsActivity.sensorViewState = SENSORVIEW_SELECTION;

		// The reading dialog is shown only while a just-started stream loads a non-custom module.
		if(!configureDataStream && !customSelected){
			this.openProgressDialog(R.string.SID_MSG_READING_SENSORS);
		}
		break;
	default:
		break;
	}
}

private boolean configureDataStream() {
	
	if(playbackStreamManager.isDataStreamActive()){
		return true;
	}
	
	// On a failed launch the activity closes with an error, unless a recording is being played
	// back.
	if (!playbackStreamManager.runDataStreamOnActiveConnection().isTaskLaunched()) {	
		// The stream could not be started; leave unless playing back a recording.
		if (sensorViewState != SENSORVIEW_PLAYBACK){
			finishWithErrorPrompt();
		}
		
		// Clearing the requested range makes the next setPollingRange call use the initial range
		// call.
		currentPidsRequested = null;
		currentRangeRequested = null;
		return true;
	}
	
	return false;
}

private void setPids(List<DiagnosticsItemPID> pidsToSet){
	this.configureDataStream();
	
	currentPidsRequested = pidsToSet;
	// Compared by reference. The list is pushed to the manager only when it is a different object
	// and not null.
	if (currentPidsRequested != playbackStreamManager.getDataStreamPids() && 
		pidsToSet != null){
		playbackStreamManager.setDataStreamPids(pidsToSet);
	}
}

private void setPollingRange(PageIndexRange aPageIndexRange){
	this.configureDataStream();

	// Returns unless the requested list is the same object the manager holds. After setPids(null)
	// in playback, no range is set while the manager holds a list.
	if (currentPidsRequested != playbackStreamManager.getDataStreamPids()) return;
	
	// The first range after start, or after a reset to null, goes through
	// selectInitialPollingRange. Later ranges only update it.
	if(this.currentRangeRequested == null){
		this.currentRangeRequested = aPageIndexRange;
		playbackStreamManager.selectInitialPollingRange(
				aPageIndexRange.startIndex, aPageIndexRange.endIndex);
		setPIDMapRangeOnSensorFragAdapter(aPageIndexRange);

	}else{
		playbackStreamManager.updatePollingRange(aPageIndexRange.startIndex, aPageIndexRange.endIndex);
		setPIDMapRangeOnSensorFragAdapter(aPageIndexRange);
	}
	
}
    
 /**
  * Receives stream manager events for this activity. It is registered in onStart and removed in
  * onStop and on back or edit.
  */
 private class DataStreamActivityManagerDelegate
 						extends SimpleDataStreamManagerDelegate {
	 	
	 @Override
	public void requiresGlobalAddressSelection() {
		 // During playback of a recording, the view is kept when the manager asks for an address.
		 if(SensorReadingsActivity.sensorViewState != SensorReadingsActivity.SENSORVIEW_PLAYBACK){
			 // show selection user interface - unless for simple playback
			 requiresGlobalAddressSelectionLaunch();
		 }
	}
	 
	public void requiresGlobalAddressSelectionLaunch() {

		if (isProgressDialogOpen){
			closeProgressDialog();
		}
		
		// The container is inflated only once. After back or edit, the list is rebuilt on every
		// call.
		if(addressContainer == null || backPressed){
			// Inflate the address container
			if(addressContainer == null){
				addressContainer = addressStub.inflate();
				addressVehicleYear = (TextView) findViewById(R.id.activity_datastream_vehicle_year);
				addressVehicleNickName = (TextView) findViewById(R.id.activity_datastream_vehicle_nickname);	
				addressList = (ListView) findViewById(R.id.activity_datastream_address_list);
				recordList = (ListView) findViewById(R.id.activity_datastream_recording_list);
				recordingsHeader = (TextView) findViewById(R.id.activity_datastream_recordings_header);
				layout_ok_cancel = (LinearLayout) findViewById(R.id.layout_ok_cancel);
			}
			
			// Rebuilds availableModuleConfigs from the manager's address list.
			setupModuleDisplayConfig();
			
			   // Get a handle to the buttons for use
            okButton = (Button) findViewById(R.id.buttonOk);
            cancelButton = (Button) findViewById(R.id.buttonCancel);  
            // The custom checklist uses only the ok button.
            cancelButton.setVisibility(View.GONE);
            
            // Confirms the custom sensor selection
            okButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	List<DiagnosticsItemPID> dataStreamPids = new ArrayList<DiagnosticsItemPID>();

                	ArrayList<Boolean>  aCheckedList = prefsStore.getCustomListCheck();
                	
            		int amountChecked = 0;
                	
                	// Flag i matches the pid at index i in sensorsToDisplay, so both must come
                	// from the same checklist listing.
                	for(int i = 0; i < aCheckedList.size(); i++){
                		
                		if(aCheckedList.get(i)){
                			dataStreamPids.add(sensorsToDisplay.get(i));
                			amountChecked++;
                		}
                	}

            		// At least one sensor must be checked. Otherwise the checklist stays open.
            		if(amountChecked < 1){
            			//toast a message for selecting more
            			Toast.makeText(getApplicationContext(), "Select at least one sensor", Toast.LENGTH_LONG).show();
            		}else{
            			// The count is stored before the list. The list is then read back, so the
            			// grid uses the stored copy.
            			prefsStore.setCustomListArrayCount(amountChecked);
            			prefsStore.setCustomListArray(dataStreamPids);
            			//udpate the sensor display list
            			sensorsToDisplay = prefsStore.getCustomListArray();
            			tag = CUSTOM_MODULE_LIST_CHECKBOX;
            			
              			//display the live stream view for custom list
            			loadFragmentLiveStreamDisplay();   
            		}

                }
            });			
			// Marks the module and recording list as current, so that module taps start loading.
			tag = MODULE_AND_RECORD_LIST;
			SensorReadingsActivity.this.setupModuleListDisplay();
			recordList.setOnItemClickListener(onRecordingSelected);
			recordList.setOnItemLongClickListener(onRecordingSelectedForDeletion);
			VehicleProfileDataDomain dataDomain = (VehicleProfileDataDomain) domainManager.getDataDomain("VehicleProfileDataDomain");			
			VehicleProfileDataDomain.Data data = dataDomain.getData();
			
			// The year and nickname appear only when the vehicle profile holds a result.
			if(dataDomain.getResultState().booleanValue()){
				Vehicle selectedVehicle = data.getSelectedVehicle();
				// LEO year is essentially a code by make. 
    			String yearToDisplay = UScanConvert.leoYearToTwoDigitYearDisplay(
    																SensorReadingsActivity.this.getResources(), 
    																selectedVehicle.getYear(), 
																	selectedVehicle.getMake());
				addressVehicleYear.setText(yearToDisplay);  		
				addressVehicleNickName.setText(selectedVehicle.getNickName());
				addressVehicleYear.setVisibility(View.VISIBLE);
				addressVehicleNickName.setVisibility(View.VISIBLE);
			}else{
				addressVehicleYear.setVisibility(View.GONE);
				addressVehicleNickName.setVisibility(View.GONE);
			}			
		}
		
		// During playback the readings stay on screen in landscape. Otherwise the selection list
		// is shown in portrait.
		if (SensorReadingsActivity.sensorViewState != SensorReadingsActivity.SENSORVIEW_PLAYBACK){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			addressContainer.setVisibility(View.VISIBLE);
			readingsContainer.setVisibility(View.GONE);
		}else{
			addressContainer.setVisibility(View.GONE);
			readingsPager.setVisibility(View.VISIBLE);
			menuContainer.setVisibility(View.VISIBLE);	
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
				
	}
	
    @Override
    public void requiresPidRange() {     
        // Launch vis from here as we have the pid range
    	SensorReadingsActivity.this.performCallbackFromSensorsReady();
    }

    @Override
    public void dataUpdated(final DiagnosticsItemPID aPid) {
    		updatedPIDSynchronized(aPid);
    }

    
    /*
     * A faulted close means stop here unless a recording is being played back.
     */
   @Override
   public void streamClosed(boolean faulted) {
      // Only a faulted close has an effect. Outside playback it closes the activity with an error
      // and returns the state to selection. During playback the state is kept.
      if(faulted){
      	if(SensorReadingsActivity.sensorViewState == SENSORVIEW_PLAYBACK){
      		SensorReadingsActivity.sensorViewState = SensorReadingsActivity.SENSORVIEW_PLAYBACK;
      	}else{
				if (faulted){
					SensorReadingsActivity.this.finishWithErrorPrompt();
					SensorReadingsActivity.sensorViewState = SENSORVIEW_SELECTION;
				}
      	}
      }
   }
   
   @Override
   public void dataError(DiagnosticsItemPID aPID) {
   	super.dataError(aPID);
   	Log.e(TAG, "dataError on " + aPID.getModuleID() + aPID.getLongName() + aPID.getId());
   }
 }
  
 /**
  * Reads the stored list on every call.
  */
 private boolean doRecordingsExists(){
	 final boolean aResult;
	 aResult=RecordingStorageManager.getSavedRecordingList(getApplicationContext()).size() > 0;
	 return aResult;
 }



/**
	 * Used to set the global address that will be monitored with the incoming 
	 * PID data which will then be displayed on the sensor fragments.
	 * */
	private boolean selectGlobalAddressOnDataStreamActive() {
		// The address is the index into the global address list, taken from the selected config.
		playbackStreamManager.selectGlobalAddress(selectedModuleAddress);

		return true;
	}
	private void clearCurrentDataStreamModule() {
		playbackStreamManager.invalidateSelectedGlobalAddress();
	}
	
	/**
	 * This assumes all pages have the same number of items.
	 * @param pageIndex
	 * @return collection range of pid's for a given page
	 */
	private PageIndexRange getCollectionRangeFromPageIndex(int pageIndex){
		// Page p covers indexes p * 9 to p * 9 + 8, cut at the last pid. With 12 pids, page 1
		// covers 9 to 11. With no pids the end is -1, below the start, so isInRange never matches.
		int startIndex = pageIndex * (ROWS_PER_PAGE * COLUMNS_PER_PAGE);
		int endIndex = (startIndex + (ROWS_PER_PAGE * COLUMNS_PER_PAGE)) - 1;
		int lastIndex = playbackStreamManager.getDataStreamPids().size() - 1;
		if(endIndex > lastIndex){
			endIndex = lastIndex;
		}
		
		PageIndexRange range = new PageIndexRange();
		range.startIndex = startIndex;
		range.endIndex = endIndex;
		return range;
	}
	
	private void setPIDMapRangeOnSensorFragAdapter(PageIndexRange aRange){
		this.configureDataStream();

		if (isProgressDialogOpen){
			closeProgressDialog();
		}
		
		if(currentGrid != null){
			if(currentGrid.getView() != null){
				currentGrid.getView().requestLayout();
			}
		}
		
		// A custom list comes from preferences, as saved by the ok button, not from the manager.
		if(customSelected){
			// Completely replace collection
			sensorFragmentAdapter.setPidMap(prefsStore.getCustomListArray());
		}else{
			// Completely replace collection
			sensorFragmentAdapter.setPidMap(playbackStreamManager.getDataStreamPids());
		}

		sensorFragmentAdapter.notifyDataSetChanged();	
		readingsPager.requestLayout();
	}
 	
 	/**
 	 * Sets the entire option collection.
 	 * @param pids - Requested pids with or without values
 	 */
 	private void setSensorDisplay(List<DiagnosticsItemPID> pids){

 		readingsPager.requestLayout();		
 		if(currentGrid != null){
			if(currentGrid.getView() != null){
				currentGrid.getView().requestLayout();
			}
		}
 		//updates the view for current pid
 		updateSensorViewsFromList(pids);
 	}

 	
 	/**
 	 * Refreshes the display for an updated pid. While recording, assembles the pids
 	 * from the data stream into a frame and adds it to the recording once every pid is set.
 	 * @param updatedPid
 	 */
 	private synchronized void updatedPIDSynchronized(final DiagnosticsItemPID updatedPid){

		// While the plot or share view is on top, updates are dropped and no frames are recorded.
		if(pausedForGraphActivity || pausedForShareActivity){
			return;
		}
 		
 		//get the current adapter position for the pid.
 		final int pidIndex = playbackStreamManager.getDataStreamPids().indexOf(updatedPid);
 		final int pidListSize = playbackStreamManager.getDataStreamPids().size();
 		final PageIndexRange currentPageRange = getCollectionRangeFromPageIndex(readingsPager.getCurrentItem());
	
 		if (sensorViewState == SENSORVIEW_RECORDING){
 			// Each frame is sized to the manager's pid count at the moment it is created.
 			if(addedPidsInFrameCount == 0 || aFrame == null){
 				aFrame = new RecordingFrame(playbackStreamManager.getDataStreamPids().size());
 				
 			}
 			Log.e(TAG, "updatedPid = aPid = " + updatedPid);
 			Log.e(TAG, "updatedPid size = size = " + playbackStreamManager.getDataStreamPids().size());
 			
 			// setPidAt places the pid at its manager index. Only a true result counts toward the
 			// frame.
 			final boolean didSet = aFrame.setPidAt(playbackStreamManager.getDataStreamPids().indexOf(updatedPid),updatedPid);
 				Log.e(TAG, "didSet should be true = " + didSet);
 				if(didSet){
 				addedPidsInFrameCount++;
 			}
 			
 			// The frame is complete once as many pids are set as the list holds. The non-zero
 			// check keeps an empty list from storing empty frames.
 			if(addedPidsInFrameCount == pidListSize && addedPidsInFrameCount != 0){	
 				sensorRecording.addRecordingFrame(aFrame);
 				
 				// Holds the number of stored frames. After the third frame the label reads "Frame
 				// 3", while that frame is at index 2.
 				framePosition = sensorRecording.getRecordingFrames().size(); 				
 				// Once stop has been pressed, the first complete frame ends capture. The state
 				// moves to playback and the counter is not reset.
 				if(saveRecording){
 					sensorViewState = SENSORVIEW_PLAYBACK;
 					return;
 				}else {		
 					// Resetting the counter makes the next update start a new frame.
 					addedPidsInFrameCount = 0;
 				}
 			}
 			frametTextView.setVisibility(View.VISIBLE);
 			frametTextView.setText("Frame " + framePosition);
 			readingsPager.requestLayout();
 			setSensorDisplay(sensorsToDisplay);
 		}else if(sensorViewState == SENSORVIEW_PLAYBACK){
 			recordImageButton.setVisibility(View.GONE);
 			readingsPager.requestLayout();
 			return;
 		}else if(sensorViewState == SENSORVIEW_STREAM){
 			recordImageButton.setImageResource(R.drawable.ic_action_video);
 			recordImageButton.setVisibility(View.VISIBLE);
 			
 			// Stream updates for pids outside the visible page only trigger a relayout. They do
 			// not redraw the grid.
 			if(!currentPageRange.isInRange(pidIndex) && sensorRecording != null){
 				readingsPager.requestLayout();

 				return;
 			}
 			
 		}

		// sensorsToDisplay stays null until a module's pids are ready.
		if(sensorsToDisplay != null){
			setSensorDisplay(sensorsToDisplay);
		}
 		
		readingsPager.requestLayout();
 	}
 	
    /**
     * Called once the sensors of the selected module are ready; shows the custom
     * sensor selection or the live stream view.
     */
    private void performCallbackFromSensorsReady(){
    	
		if (isProgressDialogOpen){
			closeProgressDialog();
		}

		// Callback for a conditional selection
		if(customSelected){
			tag = CUSTOM_MODULE_LIST_CHECKBOX;
			
			List<DiagnosticsItemPID> diagPids = playbackStreamManager.getDataStreamPids();
			availableDisplayConfigsForModule = new ArrayList<ModuleDisplayConfig>();
			// Both configs of the selected address share its index, so the standard and the
			// user-selected entry each receive the pid list.
			for (ModuleDisplayConfig aConfig : availableModuleConfigs) {
				if(aConfig.getModuleAddressIndex() == selectedModuleAddress){
					aConfig.setSensorConfig(diagPids);
					availableDisplayConfigsForModule.add(aConfig);
				}
			}

			readingsContainer.setVisibility(View.GONE);
			menuContainer.setVisibility(View.GONE);
			layout_ok_cancel.setVisibility(View.VISIBLE);
			if (isVciPresent){
				addressList.setVisibility(View.VISIBLE);				
			}else{
				addressList.setVisibility(View.GONE);											
			}
			sensorsToDisplay = playbackStreamManager.getDataStreamPids();
			// One check flag per pid. The ok button reads them by index against sensorsToDisplay.
			this.prefsStore.setCustomListCheckCount(sensorsToDisplay.size());
			GlobalCustomAddressListAdapter dataAdapter = new GlobalCustomAddressListAdapter(
					this, R.layout.list_item_global_address, sensorsToDisplay, prefsStore);
			addressList.setAdapter(dataAdapter);
			dataAdapter.notifyDataSetChanged();
			addressContainer.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Repeats the checklist setup with the manager's current list and sets tag again.
			displayCustomSensorSelection();

			
			
		}else{
			tag = ONLY_VIEWTYPE_LIST;
			
			//get the sensors to display
			sensorsToDisplay = playbackStreamManager.getDataStreamPids();
			
			//display the live stream view
			loadFragmentLiveStreamDisplay();				
		}
    }

	/**
	 * Always starts the stream view at page 0, in landscape.
	 */
	public void loadFragmentLiveStreamDisplay(){

		removeViewsForSensorReadingsView();
		sensorViewState = SENSORVIEW_STREAM;
		setSensorData(SENSORVIEW_STREAM, 0);
		setSensorDisplay(sensorsToDisplay);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		layout_ok_cancel.setVisibility(View.GONE);
		if(addressContainer != null){
			addressContainer.setVisibility(View.GONE);
		}
		readingsContainer.setVisibility(View.VISIBLE);
		menuContainer.setVisibility(View.VISIBLE);
			
	}

	/**
	 * The position is both the index into availableModuleConfigs and the string key of the stored
	 * module name. onRecordClicked reads the name back with the same key.
	 */
	private void saveModulePosAndNameToPrefs(int position){
	    //sensorListIndex is position
		String positionStr = String.valueOf(position);
		
		availableModuleConfigs.get(position).setModulePosition(position);
		
		//moduleName
		String moduleName = availableModuleConfigs.get(position).getModuleName();
		
		//store the module name and key as the position index
		prefsStore.setModuleName(moduleName, positionStr);
		
		//store the module position
		prefsStore.setModulePosition(position);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the menu hidden while the selection list is up, and shown while the list is gone.
		// An INVISIBLE container leaves the menu unchanged.
		if(addressContainer != null){
			if(addressContainer.getVisibility() == View.VISIBLE){
				menuContainer.setVisibility(View.GONE);
			}
			if(addressContainer.getVisibility() == View.GONE){
				menuContainer.setVisibility(View.VISIBLE);
			}
		}
		
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){
        	int orientation = newConfig.orientation;
        }

	}
 	
}
