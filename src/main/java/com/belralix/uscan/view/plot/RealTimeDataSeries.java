package com.belralix.uscan.view.plot;

import com.androidplot.xy.XYSeries;
import com.belralix.vcicomm.utils.VCICommDebug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/**
 * Dynamic x-y series for use with Androidplot
 */
public class RealTimeDataSeries implements XYSeries {
    /**
     * Interface for a consumer of real time data.  Values are pushed into the
     * data effectively causing an asynchronous call to
     * RealTimeDataSeries.incrementSeries().
     */
    public interface RealTimePlotDataManager extends Observer {
        /**
         * Get a linked list containing values that have yet to be
         * applied to the series.  Once called, implementers must
         * remove each extracted value from the queue where values
         * are held
         * @return a linked list containing values that have yet to be
         * applied to the series.
         */
        LinkedList<Number> getQueuedWriteValues();

        /**
         * If this returns true, then the Series will rotate in (and
         * theirfore drop) values as new ones are added.
         * @return true if rotating; false otherwise.
         */
        boolean getSeriesShouldReplacePoints();

        /**
         * If this returns true, then the data is exchanged in real
         * time.  If false, then the data is exchanged intermittently
         * (possible as a result of the Activity losing focus, like
         * when it is pushed into the background when moving to
         * another Activity, or the phone going to sleep).  Data is
         * still pushed into the exchange on a separate thread while
         * in this "suspended" state.
         * @return true if running; false if suspended
         */
        boolean getIsPlotRunning();

        /**
         * Adds the last write to the queue of the next set of values
         * to be applied.
         * @return The value queued to be applied.
         */
        Number queueLastWrite();
    }

    /**
     * Deals with updating the plot in a thread separate from the Activity's
     */
    public static class RealTimeDataSeriesMessenger extends Observable implements Runnable {

        // The time, in milliseconds, to pause in between notifying the
        // observers.  One way to
        // "tweak" this is to tie it to the rate data are sent into/requested
        // from the exchange.
        private int mMillisPerNotification;
        private RealTimePlotDataManager mDataMgr;

        public RealTimeDataSeriesMessenger(RealTimePlotDataManager dataMgr, int millisPerNotification) {
            mMillisPerNotification = millisPerNotification;
            mDataMgr = dataMgr;
            addObserver(mDataMgr);
        }

        @Override
        public void notifyObservers() {
            setChanged();
            super.notifyObservers();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(mMillisPerNotification); // decrease or remove to speed up the refresh rate.
                    if (mDataMgr.getIsPlotRunning()) {
                        notifyObservers();
                    } else {
                        mDataMgr.queueLastWrite();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    private ArrayList<Number> values;
    private Number currMaxValue;
    private Number currMinValue;
    private Number currValue;
    private String title;
    private RealTimeDataSeriesMessenger mMessenger;
    private RealTimePlotDataManager mDataMgr;

    private int mSvdbKey;
    private int mModuleId;

    /**
     * @param dataMgr Implementation of a RealTimePlotDataManager
     * @param title  the name of the series
     */
    public RealTimeDataSeries(RealTimePlotDataManager dataMgr, String title, int svdbKey, int moduleId) {
        mDataMgr = dataMgr;
        this.title = title;
        values = new ArrayList<Number>();
        mMessenger = new RealTimeDataSeriesMessenger(mDataMgr, 17); //about 60 frames per second
        mSvdbKey = svdbKey;
        mModuleId = moduleId;
    }

    /**
     * Replace the default messenger (which notifies the observers at a speed
     * of about 60fps) with a custom implementation.
     */
    public void setMessenger(RealTimeDataSeriesMessenger messenger) {
        mMessenger = messenger;
    }

    public RealTimeDataSeriesMessenger getMessenger() {
        return mMessenger;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * X-values are just series-numbers.
     */
    @Override
    public Number getX(int index) {
        if (index >= values.size()) {
            throw new IllegalArgumentException();
        }
        return index;
    }

    @Override
    public Number getY(int index) {
        if (index >= values.size()) {
            throw new IllegalArgumentException();
        }
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    public Number getMaxYValue() {
        return currMaxValue;
    }

    public Number getMinYValue() {
        return currMinValue;
    }

    public Number getMaxXValue() {
        int numValues = values.size();
        return (numValues > 0) ? numValues - 1 : (Number) numValues;
    }

    public Number getMinXValue() {
        return 0;
    }

    /**
     * Returns the last y-axis value pushed into the series, or null if
     * no values have yet to be added.
     */
    public Number getLastYValue() {
        return currValue;
    }

    /**
     * Called by the messenger -- move the series forward by adding the
     * queued values to the serie,
     */
    public void incrementSeries() {
        for (Number value : mDataMgr.getQueuedWriteValues()) {
            if (mDataMgr.getSeriesShouldReplacePoints() && values.size() > 0) {
                //TODO: profile this.  Look at replacing with linked list that accepts findPosition() and remove() operations.
                values.remove(0);
            }
            values.add(value);
            currValue = value;

            double fValue = value.doubleValue();
            if (currMaxValue == null) {
                currMaxValue = value;
            } else {
                double max = currMaxValue.doubleValue();
                if (fValue > max) {
                    VCICommDebug.logLiveDataMessage(String.format("Plot: Maximum Plotted Value Increased From %f to %f.", max, fValue), null, mSvdbKey, mModuleId);
                    currMaxValue = value;
                }
            }
            if (currMinValue == null) {
                currMinValue = value;
            } else {
                double min = currMinValue.doubleValue();
                if (fValue < min) {
                    currMinValue = value;
                    VCICommDebug.logLiveDataMessage(String.format("Plot: Minimum Plotted Value Decreased From %f to %f.", min, fValue), null, mSvdbKey, mModuleId);
                }
            }
        }
    }
}
