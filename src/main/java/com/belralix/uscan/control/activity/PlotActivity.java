package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.androidplot.Plot;
import com.androidplot.PlotListener;
import com.google.gson.Gson;
import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.PlotKPIFragment;
import com.belralix.uscan.control.manager.SharingManager;
import com.belralix.uscan.control.manager.connection.SimpleDataStreamManagerDelegate;
import com.belralix.uscan.control.storage.RecordingStorageManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.util.RecordingFrame;
import com.belralix.uscan.util.SensorRecording;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.view.RealTimePlot;
import com.belralix.uscan.view.plot.RealTimeBranding;
import com.belralix.uscan.view.plot.RealTimeDataSeries;
import com.belralix.uscan.view.plot.RealTimeGraphWidget;
import com.belralix.vcicomm.utils.VCICommDebug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Activity class to handle Plot and related user interactions.
 */
public class PlotActivity extends DataStreamActivity
    implements
        View.OnClickListener, Animation.AnimationListener, PlotListener,
        RealTimeDataSeries.RealTimePlotDataManager, Observer {

    private static final int DEFAULT_PLOT_PID_INDEX = 0;
    private static final int INVALID_ID_KEY = -1;

    public static final String PLOT_IS_PAUSED_KEY = "PLOT_IS_PAUSED_KEY";
    public static final String PLOT_IS_RECORD_FLAG = "PLOT_IS_RECORD_FLAG";
    public static final String PLOT_PID_INDEX_KEY = "PLOT_PID_INDEX_KEY";

    /**
     * the duration the read thread should preload the PIDs before plotting starts.
     * note: this is 300 miliseconds
     */
    private static final long PLOT_READ_PRELOAD_INTERVAL_NANOSECONDS = 300000000;


    /**
     * the plot
     */
    private RealTimePlot mPlot;

    /**
     * the Header KPI view
     */
    private PlotKPIFragment mKPIHeader;

    /**
     * the minimum KPI view
     */
    private PlotKPIFragment mKPIMin;

    /**
     * the maximum KPI view
     */
    private PlotKPIFragment mKPIMax;

    /**
     * the plot Pid
     */
    private DiagnosticsItemPID mPlotPid;
    private DiagnosticsItemPID mPlotPidFrameZero;

    private Handler mPostedDelayedHandler;



    private SharedPreferencesStore prefsStore;
    /**
     * the plot mSeries
     */
    private RealTimeDataSeries mSeries;

    /**
     * the image button to share a screen shot of the current plot
     */
    private ImageButton mShareButton;

    /**
     * the screen shot layer of the plot page
     */
    private View mScreenShotLayer;

    /**
     * the overlay layer of the plot page
     */
    private View mOverlayLayer;

    /**
     * Store the plottingState
     */
    private PlottingState mPlottingState;

    /**
     * the current  system of units
     */
    private LeoConversionUnits mLeoUnits;

    private Thread mReadThread;
    private Thread mWriteThread;
    private PlotDataStreamManagerDelegate mDataStreamDelegate;

    /**
     * source of mock data.
     */
    private MockDataSourceWriter dataWriter;

    /**
     * the current KPI view
     */
    private PlotKPIFragment mKPICurrent;

    /**
     * the time reading of progress stream
     */
    private long plotReadStartTime;

    Intent launchingIntent;
    ArrayList<String> recordStringList;
    int intent_pos;
    boolean isCustom;
    String recordedName;

    int plotPidIndex, file_position;
    boolean recordFlag;
    String recordString;
    int recordPostion = 0;
    Gson gson = new Gson();
    int frame_position = -1;
    int frameForPlotting;
    List<DiagnosticsItemPID> diagnosticsItemPIDList;

    SensorRecording sensorRecording;

    String currentRecordingName;
    List<String> recordArrayList;
    int i = 0;
    String currentValueToDisplay = "";
    ScheduledExecutorService schExecServiceForPlaybackReDraw;
    ScheduledExecutorService schExecServiceForPlaybackGraph;

    private Thread redrawThread = new Thread() {
        @Override
        public void run() {
            if (mPlot != null) {
                mPlot.redraw();
            }
        }
    };


    public PlotKPIFragment getmKPICurrent() {
        return mKPICurrent;
    }

    public void setmKPICurrent(PlotKPIFragment mKPICurrent) {
        this.mKPICurrent = mKPICurrent;
    }

    /**
     * Activity lifecycle method.
     *
     * @param savedInstanceState saved state of the activity.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //if we are finishing then abort the onCreate code
        if (isFinishing()) {
            return;
        }
        // The unit system is read once per creation. Switching units needs the activity to be
        // recreated, while onBeforeDraw reads the store each time.
        mLeoUnits = SharedPreferencesStore.getStore(this).getSystemOfUnits();
        prefsStore = SharedPreferencesStore.getStore(this);


        mPostedDelayedHandler = new Handler();
        mPlottingState = new PlottingState();
        mPlottingState.setIsAnimating(false);
        setContentView(R.layout.activity_plot);

        //stage the work:
        mScreenShotLayer = findViewById(R.id.container_plot_screenshot_layer);
        mOverlayLayer = findViewById(R.id.container_plot_overlay_layer);
        mPlot = (RealTimePlot) findViewById(R.id.plot_real_time);
        mShareButton = (ImageButton) findViewById(R.id.btn_plot_share);
        mDataStreamDelegate = new PlotDataStreamManagerDelegate();


        if (savedInstanceState != null) {
            mPlottingState.mIsPaused = savedInstanceState.getBoolean("", false);
        } else {
            mPlottingState.mIsPaused = false;
        }

        launchingIntent = this.getIntent();
        plotPidIndex = launchingIntent.getIntExtra(PlotActivity.PLOT_PID_INDEX_KEY, DEFAULT_PLOT_PID_INDEX);
        recordFlag = launchingIntent.getBooleanExtra(PlotActivity.PLOT_IS_RECORD_FLAG, false);
        recordString = launchingIntent.getStringExtra("record_file_name");
        frame_position = launchingIntent.getIntExtra("frame_position", -230);
        recordStringList = RecordingStorageManager.getSavedRecordingList(getApplicationContext());

        if (recordFlag == true) {
            sensorRecording = RecordingStorageManager.readRecording(this.getApplicationContext(), recordString);
            List<RecordingFrame> frameList = sensorRecording.getRecordingFrames();
            int recordPostion = 0;
            // Substring match with no break, so the last saved name containing recordString wins.
            // If nothing matches, the position stays 0.
            for (int i = 0; i < recordStringList.size(); i++) {
                if (recordStringList.get(i).contains(recordString)) {
                    recordPostion = i;
                }
            }
            file_position = recordPostion;
            // An empty recording leaves mPlotPid and mPlotPidFrameZero null. Later steps then fall
            // back to the -1 keys and skip the KPI text.
            if (frameList.size() > 0) {
                // Needs the "frame_position" extra to be a valid index into this recording's
                // frames. plotPidIndex must also be valid for frame zero and the chosen frame.
                diagnosticsItemPIDList = frameList.get(frame_position).getSensorList();
                mPlotPid = diagnosticsItemPIDList.get(plotPidIndex);
                mPlotPidFrameZero = frameList.get(0).getSensorList().get(plotPidIndex);
            }

        } else {
            //set the plot PID:  requires a connection to the VCI
            mPlotPid = streamManager.getDataStreamPids().get(plotPidIndex);
        }
        initPlottingTimes();
        //stage all the elements of the activity
        stageInteraction();
        stageKPIs();
        stagePlot();

        if (mPlotPid != null) {
            //log to the debugger
            VCICommDebug.startLiveDataLogger(this, mPlotPid.getSvdbKey(), mPlotPid.getModuleID());

        } else {
            //log to the debugger
            VCICommDebug.startLiveDataLogger(this, -1, -1);

        }

        fromPIDToKPIs();
        // Resets the start time after the views and KPIs are staged, so the 6 second window in
        // getSeriesShouldReplacePoints counts from the end of onCreate.
        initPlottingTimes();

    }

    @Override
    public void  onSaveInstanceState (Bundle outState) {
        //store the plot state
        outState.putBoolean(PLOT_IS_PAUSED_KEY, mPlottingState.mIsPaused);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void  onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        //show the initial state of the plot (started or stopped)
        if (savedInstanceState != null) {
            // Android calls this after onStart, so onStart has already started plotting and opened
            // the progress dialog before the restored pause flag is applied.
            mPlottingState.setIsPaused(savedInstanceState.getBoolean(PLOT_IS_PAUSED_KEY, false));
        } else {
            mPlottingState.setIsPaused(false);
        }
    }

    /**
     * Activity lifecycle method.  Start plotting and listen for data updates.
     */
    @Override
    protected void onStart() {

        super.onStart();

        //queue plotting from startTime if we are not paused

        if (!mPlottingState.getIsPaused()) {
            // Order matters: the overlay is hidden and the dialog opened before the preload timer
            // starts. The delegate closes the dialog 300 ms after this timestamp.
            startPlotting();
            // setup the view
            hideScreenShotLayer();
            //transition up the progress dialog...
            openProgressDialog();
            //Set the plotReadStartTime here to establish a reference vs later plotReadStartTime values
            plotReadStartTime = System.nanoTime();
        }



        if (recordFlag) {
            // Seeds the plot with frame zero and closes the progress dialog before scheduled
            // playback begins.
            dataUpdated(mPlotPidFrameZero);
            // An empty recording has no frame zero to play from.
            if (mPlotPidFrameZero != null) {
                startThread();
            } else if (isProgressDialogOpen) {
                closeProgressDialog();
            }
        }
        else{
            // Live mode only: the delegate is removed again in onStop, so updates arrive only
            // between onStart and onStop.
            streamManager.addDelegate(mDataStreamDelegate);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //queue reading values into the serie
          if (recordFlag) {
            startDataReader();
        } else {
            startDataReader();
        }


        //Sanity check for data stream
        if (!streamManager.isDataStreamActive()) {

            // An error closure always ends the activity. A clean closure is ignored during
            // playback, which needs no live stream.
            if (streamManager.wasLastClosureError()) {
                finishWithErrorPrompt();
            } else {
                if (!recordFlag) {
                    finishWithClosedPrompt();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {

        // Hands the launching intent back as the result so the caller gets its extras, such as the
        // PID index, unchanged.
        if (launchingIntent != null) {
            this.setResult(RESULT_OK, launchingIntent);
            finish();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    public void startThread(){
        frameForPlotting = 0;
        schExecServiceForPlaybackGraph = Executors.newScheduledThreadPool(5);
        // Playback spreads a fixed 300 ms across the whole recording: the first frame fires after
        // 300 ms, then one frame every 300,000,000 / frameCount ns. For 100 frames that is
        // 3,000,000 ns (3 ms) per frame, so the whole replay takes about 300 ms. A recording with
        // zero frames makes the period a division by zero, so this needs at least one frame.
        final long plotReadWithRecordedFrames = 300000000;
        schExecServiceForPlaybackGraph.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's pool thread, not the UI thread. frameForPlotting walks
                // from 0 to frameCount - 1 and is set to -1 once the last frame has been sent.
                RecordingFrame currentRecordingFrame = sensorRecording.getRecordingFrames().get(frameForPlotting);
                diagnosticsItemPIDList = currentRecordingFrame.getSensorList();
                mPlotPid = diagnosticsItemPIDList.get(plotPidIndex);
                // mPlotPid was just set to this frame's object, so the identity check in the
                // delegate always matches and the value is queued.
                mDataStreamDelegate.dataUpdated(mPlotPid);
                if (frameForPlotting < sensorRecording.getRecordingFrames().size() - 1) {
                    frameForPlotting += 1;
                } else {
                    // After the last frame the executor is shut down and the reader stopped, so
                    // the plot keeps what was drawn and receives nothing more.
                    schExecServiceForPlaybackGraph.shutdown();
                    frameForPlotting = -1;
                    stopDataReader();

                }
            }
        }, plotReadWithRecordedFrames, plotReadWithRecordedFrames / (sensorRecording.getRecordingFrames().size()), TimeUnit.NANOSECONDS);

    }

    /**
     * Activity lifecycle method.  Stop the data reader.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopDataReader();
    }

    /**
     * Activity lifecycle method.  Stop listening to the data stream and end the logger.
     */
    @Override
    protected void onStop() {
        super.onStop();
        streamManager.removeDelegate(mDataStreamDelegate);

        VCICommDebug.endLiveDataLogger();
        // In record mode the redraw runnable is dropped on stop and is not recreated on a later
        // start.
        if (recordFlag) {
            if (redrawThread != null) {
                redrawThread = null;
            }
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        mPlot.redraw();
    }

    /**
     * Handles the {@code onClick} event: a click on the screen shot layer toggles
     * the plot state, a click on the share button shares the plot.
     */
    @Override
    public void onClick(View v) {

        // Clicks are dropped while a fade is running, so a second tap cannot flip the state
        // mid-animation.
        if (!getAnimationState()) {

            if (v == mScreenShotLayer) {
                togglePlotState();
            }
            else if (v == mShareButton) {
                askToShare();
            }
        }
    }



    /**
     * Get the state of blocking animation
     *
     * @return true if an animation is currently blocking other tasks else false.
     */
    private boolean getAnimationState() {

        synchronized (mPlottingState) {

            return mPlottingState.getIsAnimating();
        }
    }

    /**
     * Set the blocking animation state
     *
     * @param isAnimating true if the animation should be blocking else false.
     */
    private void setAnimationState(boolean isAnimating) {

        synchronized (mPlottingState) {

            mPlottingState.setIsAnimating(isAnimating);
        }
    }

    /**
     * Stage the click listeners.
     */
    private void stageInteraction() {
        mShareButton.setOnClickListener(this);
        mScreenShotLayer.setOnClickListener(this);
    }

    /**
     * Stage KPI data.
     */
    private void stageKPIs() {

        Resources aResources = getResources ();

        mKPIHeader = new PlotKPIFragment();
        mKPIMin = new PlotKPIFragment();
        mKPIMax = new PlotKPIFragment();
        mKPICurrent = new PlotKPIFragment();

        //set some default values for the kpis

        mKPIMax.setKPIDescription(aResources.getString(R.string.SID_HEADER_HIGH));

        mKPIMin.setKPIDescription(aResources.getString(R.string.SID_HEADER_LOW));

        mKPICurrent.setKPIDescription(aResources.getString(R.string.SID_HEADER_CURRENT));

        FragmentTransaction aTransaction = getSupportFragmentManager().beginTransaction();

        aTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        aTransaction.replace(R.id.container_kpi_header, mKPIHeader);
        aTransaction.replace(R.id.container_kpi_min,mKPIMin);
        aTransaction.replace(R.id.container_kpi_current,mKPICurrent);
        aTransaction.replace(R.id.container_kpi_max,mKPIMax);
        aTransaction.commit();
    }

    /**
     * set the KPIs values from the PID manager.
     */
    private void fromPIDToKPIs() {
        if (mPlotPid != null) {
            if (mKPIHeader != null) {
                // In record mode the header and units come from frame zero, which holds the same
                // PID as every replayed frame.
                if (recordFlag == false) {
                    mKPIHeader.setKPIValue(mPlotPid.getShortName());
                }
                    else{
                    mKPIHeader.setKPIValue(mPlotPidFrameZero.getShortName());
                    }
            }
            if (mKPICurrent != null) {
                if (recordFlag == false) {
                    if (mLeoUnits == LeoConversionUnits.ENGLISH) {
                        mKPICurrent.setKPIUnits(mPlotPid.getEnglishUnits());
                    } else {
                        mKPICurrent.setKPIUnits(mPlotPid.getMetricUnits());
                    }
                }else {
                    if (mLeoUnits == LeoConversionUnits.ENGLISH) {
                        mKPICurrent.setKPIUnits(mPlotPidFrameZero.getEnglishUnits());
                    } else {
                        mKPICurrent.setKPIUnits(mPlotPidFrameZero.getMetricUnits());
                    }
                }
            }

        }
    }


    /**
     * Set up the plot and its data series.
     */
    private void stagePlot() {
        // Runs after onCreate has read the saved state, so the paused flag is false when onCreate
        // ends.
        mPlottingState.setIsPaused(false);

        // disable markup
        mPlot.setMarkupEnabled(false);
        mPlot.setTitle("");

        // -1 marks "no PID" for the series and the logger, matching the -1 passed to
        // startLiveDataLogger when mPlotPid is null.
        int svdbKey = INVALID_ID_KEY;
        int moduleID = INVALID_ID_KEY;
        if(mPlotPid != null ) {
            if (recordFlag == false) {
                svdbKey = mPlotPid.getSvdbKey();
                moduleID = mPlotPid.getModuleID();
            }else{
                svdbKey = mPlotPidFrameZero.getSvdbKey();
                moduleID = mPlotPidFrameZero.getModuleID();
            }

        }

        //only data the plot thread should access is sent in.
        mSeries = new RealTimeDataSeries(this, null, svdbKey, moduleID);


        mPlot.addListener(this);

        mPlot.addSeries(mSeries, RealTimeBranding.getBranding(this).generateSeriesFormatter());
    }

    /**
     * bring the overlay layer into view
     */
    private void showOverlayLayer() {
        // The fade and its listener are attached only when the visibility actually changes.
        // Otherwise no onAnimationEnd arrives to clear the animating flag.
        if (mOverlayLayer.getVisibility() != View.VISIBLE) {
            Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            fadeIn.setAnimationListener(this);
            mOverlayLayer.clearAnimation();
            mOverlayLayer.setAnimation(fadeIn);
            mOverlayLayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * bring the overlay layer out of view
     */
    private void hideOverlayLayer() {
        // Same visibility guard as showOverlayLayer: the fade-out listener only fires if the layer
        // was not already gone.
        if (mOverlayLayer.getVisibility() != View.GONE) {
            Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            fadeOut.setAnimationListener(this);
            mOverlayLayer.clearAnimation();
            mOverlayLayer.setAnimation(fadeOut);
            mOverlayLayer.setVisibility(View.GONE);
        }
    }


    /**
     * bring the screen shot layer into view
     */
    private void showScreenShotLayer() {
        if (mScreenShotLayer.getVisibility() != View.VISIBLE) {
            mScreenShotLayer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * bring the screen shot layer out of view
     */
    private void hideScreenShotLayer() {

        if (mScreenShotLayer.getVisibility() != View.GONE) {
            mScreenShotLayer.setVisibility(View.GONE);
        }
    }



    /**
     * Called to toggle between play and stopped modes.
     */
    public void togglePlotState() {

        // Captured before the state flips, so a pause freezes the plot exactly as it looked at the
        // tap.
        Bitmap currentPlot = mPlot.getDrawingCache();
        boolean isStart = false;
        synchronized (mPlottingState) {
            mPlottingState.setIsPaused(!mPlottingState.getIsPaused());
            isStart = !mPlottingState.getIsPaused();
            // Blocks further clicks until onAnimationEnd clears the flag after the overlay fade,
            // which runs only when the overlay visibility actually changes.
            mPlottingState.setIsAnimating(mOverlayLayer.getVisibility() != (isStart ? View.GONE : View.VISIBLE));
        }

        //transition the fade with the cached value.
        if (isStart) {
            mPlot.setPausedBitmap(null);
            hideOverlayLayer();
        } else {
            mPlot.setPausedBitmap(currentPlot);
            showOverlayLayer();
        }
    }

    /**
     * Start plotting.
     */
    public void startPlotting() {
        synchronized (mPlottingState) {
            mPlottingState.setIsPaused(false);
        }
        hideOverlayLayer();

    }



    
    /**
     * Ask to share the active plot.
     */
    private void askToShare() {

        Resources aResources = getResources();

        // Placeholder name used in the share title when no PID is plotted.
        String aPidName = "PID_NAME";
        

        if (mPlotPid != null) {
            aPidName = mPlotPid.getShortName();
        }
        String aTitleStringFormat =
            aResources.getString(R.string.SID_FORMAT_SHARE_CHART_TITLE);

        String aTitle = String.format(aTitleStringFormat, aPidName);

        // Shares the screenshot layer, which is shown only after the first value has arrived.
        SharingManager.getManager(this).shareView(this,mScreenShotLayer,aTitle);
    }

    /**
     * Sets up the initial lives of the live data plotting so that either the
     * sample data or the real data can be plotted.
     */
    private void initPlottingTimes() {

        synchronized (mPlottingState) {
            mPlottingState.setMaxTimeHasElapsed(false);
            mPlottingState.setStartTime(System.currentTimeMillis());
            mPlottingState.setCurrentTime(mPlottingState.getStartTime());
        }

    }


    /**
     * Add this value to the plotter for future rendering over the UI thread
     *
     * @param theValue the next value to add to the plotter.
     */
    private void queueValue(Number theValue) {

        // Values are produced on stream, playback or mock threads and drained by the series reader
        // thread. Every access to PlottingState goes through this lock.
        synchronized (mPlottingState) {

            mPlottingState.queueWrite(theValue);

        }
    }
    
    @Override
    public Number queueLastWrite()
    {
    	
    	synchronized (mPlottingState) {

    		return mPlottingState.pushLastWrite();
        }
    }

    private Number queueErrorValue()
    {

        synchronized (mPlottingState) {

            if (mPlottingState.mLastQueuedValue == null) {
                return null;
            }
            return mPlottingState.pushLastWrite();
        }
    }

    /**
     * Start the read thread to poll the queue
     */
    private void startDataReader() {

        // A new reader thread runs on every onResume. onPause interrupts it, so only one reader is
        // meant to be alive at a time.
        mReadThread = new Thread(mSeries.getMessenger());
        mReadThread.start();
    }

    /**
     * Stop the read thread that polls the queue
     */
    private void stopDataReader() {
        // Interrupting is the only stop signal, and the messenger runnable must honour it for the
        // thread to end.
        if (mReadThread != null) {
            mReadThread.interrupt();
            mReadThread = null;
        }

        // Only a hint to the runtime after the reader thread is released. The collector may ignore
        // it.
        Runtime.getRuntime().gc();
    }



    /**
     * Get if the plot thread is currently running.
     *
     * @return true if the plot thread is running else false.
     */
    @Override
    public boolean getIsPlotRunning() {

        boolean rc = false;

        synchronized (mPlottingState) {
            rc = !mPlottingState.getIsPaused();
        }

        return rc;
    }

    /**
     * Get whether or not series should replace points.
     *
     * @return true if replace points else false.
     */
    @Override
    public boolean getSeriesShouldReplacePoints() {

        boolean rc = false;

        synchronized (mPlottingState) {

            rc = mPlottingState.getMaxTimeHasElapsed();

            //Once the max time has elapsed once then the flag needs to stay
            //the same for the lifetime of the view so the values don't start flickering.
            if (rc) {
                return rc;
            }

            mPlottingState.setCurrentTime(System.currentTimeMillis());

            // 1000 * 60 * 0.1 = 6000 ms. Once more than 6 seconds have passed since the start
            // time, the series switches from appending points to replacing them.
            if ((mPlottingState.getCurrentTime() - mPlottingState.getStartTime()) > 1000 * 60 * 0.1) {

                mPlottingState.setMaxTimeHasElapsed(true);
            }

            rc = mPlottingState.getMaxTimeHasElapsed();
        }

        return rc;
    }

    /**
     * Get queued values plus purge the list.
     *
     * @return The list of values to be written.
     */
    @Override
    public LinkedList<Number> getQueuedWriteValues() {

        // This empty list is replaced by the drained queue, and the queue is never null.
        LinkedList<Number> theRc = new LinkedList<Number>();

        synchronized (mPlottingState) {

            theRc = mPlottingState.getAndResetQueuedWrites();
        }

        return theRc;
    }


    /**
     * Callback after the plot has been drawn; updates the KPIs on the UI thread.
     */
    @Override
    public void onAfterDraw(Plot plot, Canvas canvas) {

        // Called from the plot's drawing thread. The KPI fragments are updated through the handler
        // created in onCreate on the UI thread.
        if(plot != null )
        {
            try
            {
                RealTimeGraphWidget widget = ((RealTimePlot) plot).getWidget();
                // Read here into finals so the UI runnable uses the values from this draw, not
                // later ones.
                final Number minY = widget.getPlottedMinY();
                final Number lastY = widget.getLastY();
                final Number maxY = widget.getPlottedMaxY();


                Runnable updater = new Runnable() {
                    @Override
                    public void run() {
                        //update the KPIs
                        if (mKPIMin != null && minY != null){
                            mKPIMin.setKPIValue(UScanConvert.formatNumberAsDecimalInteger(minY));
                        }

                        if (mKPICurrent != null && lastY != null){
                            if(recordFlag) {
                                // In record mode the current KPI shows the formatted string for
                                // the selected frame, set in onBeforeDraw, rather than the last
                                // plotted point.
                                mKPICurrent.setKPIValue(currentValueToDisplay);
                            }
                            else {
                                mKPICurrent.setKPIValue(UScanConvert.formatNumberAsDecimalInteger(lastY));
                            }
                        }

                        if (mKPIMax != null && maxY != null){
                            mKPIMax.setKPIValue(UScanConvert.formatNumberAsDecimalInteger(maxY));
                        }

                    }
                };

                mPostedDelayedHandler.post(updater);
            }
            catch (Exception e)
            {
                //squash
                Log.e("UScan","Error updating KPI values: ",e);
            }
        }
    }

    /**
     * Before drawing a recording, highlight the selected frame and pick its value for display.
     */
    @Override
    public void onBeforeDraw(Plot plot, Canvas canvas) {

        try {
            if (plot != null) {
                if(recordFlag) {
                    ((RealTimePlot) plot).getWidget().setPointToHighlight(frame_position+1);
                    // frame_position comes from the launching intent and must be a valid frame
                    // index here and in onCreate. Any exception is caught and logged, so a bad
                    // index only leaves the displayed value unchanged.
                    DiagnosticsItemPID item = sensorRecording.getRecordingFrameAt(frame_position).getSensorList().get(plotPidIndex);
                    if(prefsStore.getSystemOfUnits() == LeoConversionUnits.ENGLISH ) {
                        currentValueToDisplay  = item.getEnglishValueString();
                    }
                    else{
                        currentValueToDisplay = item.getMetricValueString();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("UScan", "Error onbeforedraw: ", e);
        }

    }


    /**
     * Callback for the end of the overlay fade animations.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Free the button
        setAnimationState(false);
    }

    private void setSampleKPIValues() {
        mKPIHeader.setKPIValue("ENGINE SPEED");
        mKPICurrent.setKPIUnits("RPM");
    }

    private void startSample() {
        setSampleKPIValues();
        mWriteThread = new Thread(dataWriter);
        mWriteThread.start();
    }

    private void stopSample() {
        if (mWriteThread != null) {
            mWriteThread.interrupt();
            mWriteThread = null;
        }

        Runtime.getRuntime().gc();
    }

    private void initSample() {
        dataWriter = new MockDataSourceWriter(this);
    }

    /**
     * Queue the value of the plotted PID when it is the given PID.
     *
     * @param pid the updated PID.
     */
    public void dataUpdated(DiagnosticsItemPID pid) {
        // In record mode the plotted PID is pinned to frame zero on every call, so only the
        // frame-zero object passes the identity check below.
        if (recordFlag) {
            mPlotPid = mPlotPidFrameZero;
        }
        // A PID other than the plotted one narrows polling to the single plotted index.
        if (mPlotPid != pid) {
            streamManager.updatePollingRange(plotPidIndex, plotPidIndex);
        }
        if (mPlotPid != null && mPlotPid == pid) {
            if (mLeoUnits == LeoConversionUnits.ENGLISH) {
                queueValue(mPlotPid.getEnglishValue());
            } else {
                queueValue(mPlotPid.getMetricValue());
            }

            // Unlike the live delegate, this path closes the progress dialog on the first matching
            // value, with no 300 ms preload wait.
            if (isProgressDialogOpen) {
                closeProgressDialog();
                showScreenShotLayer();
            }

            String aMessage = String.format("Plot: Data steam PID update.\n" +
                            "English Value: %f, English Value String: %s\n" +
                            "Metric Value: %f, Metric Value String: %s",
                    mPlotPid.getEnglishValue(), mPlotPid.getEnglishValueString(),
                    mPlotPid.getMetricValue(), mPlotPid.getMetricValueString());

            VCICommDebug.logLiveDataMessage(aMessage, null,
                    mPlotPid.getSvdbKey(), mPlotPid.getModuleID());
        }
    }

    /**
     * Unused.
     *
     * @param animation Unused
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
        //Does nothing
    }

    /**
     * <p>Unused.
     *
     * @param animation unused.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        //Does nothing
    }

    /**
     * Store the state of the plotter
     */
    private static class PlottingState {

        /**
         * when true, the plot has been paused, else its running.
         */
        private boolean mIsPaused;

        /**
         * when true, the plot is blocking all userClick events.
         */
        private boolean mIsAnimating;

        /**
         * the time at which plotting started.
         */
        private long mStartTime;

        /**
         * the last time checked against the start time.
         */
        private long mCurrentTime;

        /**
         * true once the maximum plotting time has elapsed.
         */
        private boolean mMaxTimeHasElapsed;

        private LinkedList<Number> mQueuedWrites = new LinkedList<Number>();

        private Number mLastQueuedValue;

        /**
         * Constructor.
         */
        public PlottingState ()
        {

        }

        /**
         * Set if an animation is running or not.
         *
         * @param isAnimating true if an animation is currently running otherwise false.
         */
        public void setIsAnimating(boolean isAnimating)
        {

            mIsAnimating = isAnimating;
        }

        /**
         * Get if an animation is running or not.
         *
         * @return true if an animation is running otherwise false.
         */
        public boolean getIsAnimating()
        {

            return mIsAnimating;
        }

        /**
         * Set if the plot is running or paused.
         *
         * @param isPaused true if the plot is currently paused otherwise false.
         */
        public void setIsPaused(boolean isPaused)
        {

            mIsPaused = isPaused;

        }

        /**
         * Get if the plot is running or paused.
         *
         * @return true if the plot is paused otherwise false.
         */
        public boolean getIsPaused()
        {

            return mIsPaused;
        }

        /**
         * Set if the plot has elapsed it's maximum time.
         *
         * @param maxTimeHasElapsed Time has elapsed flag.
         */
        public void setMaxTimeHasElapsed(boolean maxTimeHasElapsed) {

            mMaxTimeHasElapsed = maxTimeHasElapsed;

        }

        /**
         * Whether the maximum plotting time has elapsed since plotting started.
         *
         * @return   flag.
         */
        public boolean getMaxTimeHasElapsed()
        {

            return mMaxTimeHasElapsed;
        }

        /**
         * Get the time for when plotting started.
         * @return ms from epoch.
         */
        public long getStartTime()
        {

            return mStartTime;
        }

        /**
         * Get the last stored current time.
         *
         * @return  ms from epoch.
         */
        public long getCurrentTime()
        {

            return mCurrentTime;
        }

        /**
         * The time plotting starts.
         *
         * @param startTime a new start time.
         */
        public void setStartTime(long startTime)
        {

            mStartTime = startTime;
        }

        /**
         * Set the current time.
         *
         * @param currentTime current time.
         */
        public void setCurrentTime(long currentTime)
        {

            mCurrentTime = currentTime;
        }


        /**
         * Get queued write values and reset the list.
         *
         * @return current write queue, will either be empty or have one or more values inside.
         */
        public LinkedList<Number> getAndResetQueuedWrites()
        {
            // Hands the live list to the caller and starts a new one, so the caller owns the
            // returned values. Callers hold the mPlottingState lock, since this class does no
            // locking of its own.
            LinkedList<Number> rc = mQueuedWrites;
            mQueuedWrites = new LinkedList<Number>();

            return rc;
        }

        /**
         * Also remembers the value as the one pushLastWrite repeats on data errors.
         */
        public void queueWrite(Number theValue)
        {
            mQueuedWrites.add(theValue);

            mLastQueuedValue = theValue;
        }

        /**
         * Repeats the most recent value. Before anything has been queued this adds null to the
         * queue and returns null.
         */
        public Number pushLastWrite()
        {
            mQueuedWrites.add(mLastQueuedValue);
            return mLastQueuedValue;
        }

    }









    
    private static class MockDataSourceWriter implements Runnable {

        private final float VALUE_MAX_SEED = 100f;

        private final float VALUE_MAX = 10000f;
        private float currMax;
        private Random rand;

        private final boolean ALLOW_NEGATIVE_NUMBERS = false;
        private PlotActivity mActivity;
        
  

        /**
         *
         * Constructor.
         *
         * @param activity The plot activity.
         */
        public MockDataSourceWriter(PlotActivity activity)
        {
            mActivity = activity;
        }

        @Override
        public void run() {
            try {
                // Restarting the writer starts the range over from 100.
                currMax = VALUE_MAX_SEED;

                if (rand == null) {
                    rand = new Random();
                }

                while (true) {
                    // One mock value every 200 ms, about 5 per second. The loop ends only through
                    // an interrupt.
                    Thread.sleep(200);

                    tryIncMax();

                    float theValue = getNextValue();

                    mActivity.queueValue(theValue);
                }

            } catch (InterruptedException e) {
                // let the thread die.
                e.printStackTrace();
            }
        }

        /**
         * Try, not guaranteed, to do an increment of the max.
         */
        private void tryIncMax() {

            //stop growing once the maximum is reached.
            if (currMax >= VALUE_MAX) {
                return;
            }

            // nextInt(11) returns 0 to 10, and both 0 and 10 pass, so the max grows by 100 with a
            // chance of 2 in 11 per tick, up to 10000.
            if (rand.nextInt(11) % 10 == 0) {
                currMax += VALUE_MAX_SEED;
            }
        }

        /**
         * Get the value to queue.
         *
         * @return value.
         */
        private float getNextValue() {
            // Returns an integer in [0, currMax). currMax is at least 100, so the bound is always
            // positive.
            return rand.nextInt((int) Math.floor(currMax));
        }
    }

    /**
     * Receives data stream updates for the plotted PID.
     */
    private class PlotDataStreamManagerDelegate extends SimpleDataStreamManagerDelegate {

        @Override
        public void dataUpdated(DiagnosticsItemPID pid) {
            // Identity, not equals: this relies on the stream manager delivering the same object
            // instances that getDataStreamPids returned in onCreate.
            if (mPlotPid == pid) {
                //since only PIDs are sent, compare any PID to the plot's PID.
                if(mLeoUnits == LeoConversionUnits.ENGLISH) {
                    queueValue(mPlotPid.getEnglishValue());


                }
                else {
                    queueValue(mPlotPid.getMetricValue());
                }


                // Holds the progress dialog open for at least 300 ms after onStart set
                // plotReadStartTime, so the series has values queued before the plot shows.
                if (isProgressDialogOpen) {
                    if (System.nanoTime() - plotReadStartTime >= PLOT_READ_PRELOAD_INTERVAL_NANOSECONDS) {
                        closeProgressDialog();
                        showScreenShotLayer();
                    }
                }


                //log to the debugger
                String aMessage = String.format("Plot: Data steam PID update.\n" +
                                "English Value: %f, English Value String: %s\n" +
                                "Metric Value: %f, Metric Value String: %s",
                                mPlotPid.getEnglishValue(), mPlotPid.getEnglishValueString(),
                                mPlotPid.getMetricValue(), mPlotPid.getMetricValueString());


                VCICommDebug.logLiveDataMessage(aMessage, null,
                    mPlotPid.getSvdbKey(), mPlotPid.getModuleID());

            }


        }

        @Override
        public void dataError(DiagnosticsItemPID pid)
        {

            // On a read error the last good value is queued again, so the trace stays flat instead
            // of gapping.
            if (mPlotPid == pid) {
                //use the last value queued as the value to queue
                Number theValue = queueErrorValue();
                if (theValue == null) {
                    return;
                }


                //log to the debugger
                String aMessage =
                        "Plot: Data stream error on pid update.  Plotting previously witten value of: "
                        + theValue.doubleValue();


                VCICommDebug.logLiveDataMessage(aMessage, null,
                        mPlotPid.getSvdbKey(), mPlotPid.getModuleID());

            }
        }
 

        @Override
        public void streamClosed(boolean wasError)
        {	
            // Same rule as onResume: errors always finish, clean closures finish only in live
            // mode.
            if(wasError)
            {
            	finishWithErrorPrompt();
            }
            else if (!recordFlag)
            {
            	finishWithClosedPrompt();
            }

        }
    }
}
