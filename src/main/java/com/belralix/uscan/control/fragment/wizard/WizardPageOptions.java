package com.belralix.uscan.control.fragment.wizard;

import android.content.res.Resources;

import com.belralix.uscan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What one wizard page shows: the features switched on, the vehicle values and the button and
 * field texts. WizardPageFragment applies it when its view exists.
 */
public class WizardPageOptions
{
    /**
     * The parts of a page; WizardPageFragment shows a part only while its feature is enabled.
     */
    public enum WizardFeature
    {
        Search,
        Selection,
        Mileage,
        VinAdd,
        Edit,
        EditAutoSave,
        Vin,
        DefaultName,
        Back,
        Cancel,
        Continue,
        Done,
        Finish,
        Remove
    }

    private ArrayList<WizardFeature> mEnabledFeatures = new ArrayList<WizardFeature>();
    private ListViewDriver mListViewDriver;

    private String mTitle = "";
    private String mYear;
    private String mMake;
    private String mModel;
    private String mEngine;
    private String mVin;
    private String mNickName;
    private int mOdometer;
    private int mAverageMileage;
    private int mAverageMileageUnits;
    private boolean mReminders;

    private String mSearchHint;
    private String mVinHint;
    private String mNickNameHint;
    private String mOdometerHint;
    private String mBackHint;
    private String mContinueHint;
    private String mDoneHint;
    private String mFinishedHint;
    private String mRemoveHint;

    /**
     * Starts with no feature enabled and the default texts of the buttons and fields.
     */
    public WizardPageOptions(Resources res)
    {
        mSearchHint = res.getString(R.string.SID_MSG_SEARCH);
        mVinHint = res.getString(R.string.SID_HEADER_VIN);
        mNickNameHint = res.getString(R.string.SID_HEADER_NAME);
        mOdometerHint = res.getString(R.string.SID_ODOMETER_HINT);
        mBackHint = res.getString(R.string.SID_BUTTON_BACK);
        mContinueHint = res.getString(R.string.SID_BUTTON_CONTINUE);
        mDoneHint = res.getString(R.string.SID_BUTTON_DONE);
        mFinishedHint = res.getString(R.string.SID_BUTTON_FINISHED);
        mRemoveHint = res.getString(R.string.SID_BUTTON_REMOVE);
    }

    /**
     * Enabling a feature twice keeps one entry, so the page attaches its listeners once.
     */
    public void enableFeature(WizardFeature feature)
    {
        if (!mEnabledFeatures.contains(feature))
            mEnabledFeatures.add(feature);
    }

    public void disableFeature(WizardFeature feature)
    {
        mEnabledFeatures.remove(feature);
    }

    /**
     * In the order enabled; the page applies them in this order.
     */
    public ArrayList<WizardFeature> getEnabledFeatures()
    {
        return mEnabledFeatures;
    }

    public ListViewDriver getListViewDriver()
    {
        return mListViewDriver;
    }

    public void setListViewDriver(ListViewDriver driver)
    {
        mListViewDriver = driver;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public String getYear()
    {
        return mYear;
    }

    public void setYear(String year)
    {
        mYear = year;
    }

    public String getMake()
    {
        return mMake;
    }

    public void setMake(String make)
    {
        mMake = make;
    }

    public String getModel()
    {
        return mModel;
    }

    public void setModel(String model)
    {
        mModel = model;
    }

    public String getEngine()
    {
        return mEngine;
    }

    public void setEngine(String engine)
    {
        mEngine = engine;
    }

    public String getVin()
    {
        return mVin;
    }

    public void setVin(String vin)
    {
        mVin = vin;
    }

    public String getNickName()
    {
        return mNickName;
    }

    public void setNickName(String nickName)
    {
        mNickName = nickName;
    }

    public int getOdometer()
    {
        return mOdometer;
    }

    public void setOdometer(int odometer)
    {
        mOdometer = odometer;
    }

    public int getAverageMileage()
    {
        return mAverageMileage;
    }

    public void setAverageMileage(int averageMileage)
    {
        mAverageMileage = averageMileage;
    }

    public int getAverageMileageUnits()
    {
        return mAverageMileageUnits;
    }

    public void setAverageMileageUnits(int averageMileageUnits)
    {
        mAverageMileageUnits = averageMileageUnits;
    }

    public boolean getReminders()
    {
        return mReminders;
    }

    public void setReminders(boolean reminders)
    {
        mReminders = reminders;
    }

    /**
     * The 1-based VIN positions a step is decoded from. The engine hands them over as
     * LeoVINPositions, which carry no positions the Java side can read, so none are given.
     */
    public List<Byte> getVINPositions()
    {
        return null;
    }

    public String getSearchHint()
    {
        return mSearchHint;
    }

    public String getVinHint()
    {
        return mVinHint;
    }

    public String getNickNameHint()
    {
        return mNickNameHint;
    }

    public String getOdometerHint()
    {
        return mOdometerHint;
    }

    public String getBackHint()
    {
        return mBackHint;
    }

    public void setBackHint(String backHint)
    {
        mBackHint = backHint;
    }

    public String getContinueHint()
    {
        return mContinueHint;
    }

    public String getDoneHint()
    {
        return mDoneHint;
    }

    public String getFinishedHint()
    {
        return mFinishedHint;
    }

    public String getRemoveHint()
    {
        return mRemoveHint;
    }
}
