/*
 * Reads the year, make, model, VIN and engine from a VehicleSelectionQuery when built, then fills
 * a WizardPageOptions with them, the mileage values passed in, a default nickname and the profile
 * title. Entry mode 2 reads the query steps; any other mode reads the selection steps. In
 * configureWizardOptions, a mode other than 2 enables Selection and installs a
 * QuickSpecListViewDriver through setOptionsListViewDriver. That method sets mIHaveSetDriver, so a
 * later configureWizardOptions call does neither step again.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.QuickSpecListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;
import com.belralix.uscan.util.UScanConvert;

import java.util.LinkedList;

public class ConfirmWizardPageTemplate extends WizardPageTemplate {
    /**
     * Set to true by setOptionsListViewDriver and never reset, so at most one driver is built
     * through configureWizardOptions per instance.
     */
    protected boolean mIHaveSetDriver = false;
    /**
     * The value 2 selects the query steps and the "unknowns" driver flag; every other value uses
     * the selection steps.
     */
    protected int mEntryMode;
    protected int mMileage;
    protected int mAverageMileage;
    protected int mAverageMileageUnits;
    /**
     * Each of these stays null when no step of its kind exists. If several steps share a kind, the
     * last one read wins.
     */
    protected String mYear;
    protected String mMake;
    protected String mModel;
    protected String mVin;
    protected String mEngine;
    /**
     * The steps handed to QuickSpecListViewDriver. The constructor fills it with Method, Year and
     * Make, in that order.
     */
    protected LinkedList<SelectionStep> mIgnoreInQuickSpecsConversion;

    public ConfirmWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener pageListener, int entryMode, int mileage, int averageMileage, int averageMileageUnits) {
        super(context, query, pageListener);
        mEntryMode = entryMode;
        mMileage = mileage;
        mAverageMileage = averageMileage;
        mAverageMileageUnits = averageMileageUnits;

        // Entry mode 2 reads the query steps, any other mode the selection steps
        if (entryMode == 2) {
            int queryCount = mQuery.stepCount();
            for (int i = 0; i < queryCount; ++i) {
                VehicleSelectionQuery.Step step = mQuery.getQueryStep(i);
                // Steps of any other kind match no case and are skipped.
                switch (step.selStep) {
                    case Year:
                        mYear = step.selValue;
                        break;
                    case Make:
                        mMake = step.selValue;
                        break;
                    case Model:
                        mModel = step.selValue;
                        break;
                    case VIN:
                        mVin = step.selValue;
                        break;
                    case Engine:
                        mEngine = step.selValue;
                        break;
                }
            }
        } else {
            int selectionCount = mQuery.selectionStepCount();
            for (int i = 0; i < selectionCount; ++i) {
                VehicleSelectionQuery.Step step = mQuery.getSelectionStep(i);
                switch (step.selStep) {
                    case Year:
                        mYear = step.selValue;
                        break;
                    case Make:
                        mMake = step.selValue;
                        break;
                    case Model:
                        mModel = step.selValue;
                        break;
                    case VIN:
                        mVin = step.selValue;
                        break;
                    case Engine:
                        mEngine = step.selValue;
                        break;
                }
            }
        }

        mIgnoreInQuickSpecsConversion = new LinkedList<>();
        mIgnoreInQuickSpecsConversion.add(SelectionStep.Method);
        mIgnoreInQuickSpecsConversion.add(SelectionStep.Year);
        mIgnoreInQuickSpecsConversion.add(SelectionStep.Make);
    }

    @Override
    protected void configureWizardPage(WizardPageFragment page){}

    @Override
    protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        Resources res = mContext.getResources();
        options.setYear(mYear);
        options.setMake(mMake);
        options.setModel(mModel);
        options.setVin(mVin);
        options.setEngine(mEngine);
        options.setOdometer(mMileage);
        options.setAverageMileage(mAverageMileage);
        options.setAverageMileageUnits(mAverageMileageUnits);
        options.setReminders(true);
        // The model and engine may be null here when the query held no step of that kind.
        options.setNickName(UScanConvert.leoModelToDefaultName(res, mModel, mEngine));

        options.enableFeature(WizardPageOptions.WizardFeature.Finish);
        options.enableFeature(WizardPageOptions.WizardFeature.Edit);
        // Back and Vin are always turned off on this page, whatever the entry mode.
        options.disableFeature(WizardPageOptions.WizardFeature.Back);
        options.disableFeature(WizardPageOptions.WizardFeature.Vin);

        options.setTitle(res.getString(R.string.SID_TITLE_PROFILE));

        // This branch is empty on purpose. Once a driver is set, neither Selection nor a new
        // driver is added. In entry mode 2 neither is added at all.
        if (mIHaveSetDriver) {
        } else if (mEntryMode != 2) {
            options.enableFeature(WizardPageOptions.WizardFeature.Selection);
            setOptionsListViewDriver(mContext, options, currentStep);
        }
    }

    @Override
    protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        mIHaveSetDriver = true;
        // On the path through configureWizardOptions the mode is never 2, so this is false there.
        // It is true only when this method is called directly while the mode is 2.
        boolean useUnknowns = mEntryMode == 2;

        options.setListViewDriver(new QuickSpecListViewDriver(context, mQuery, mIgnoreInQuickSpecsConversion, useUnknowns));
    }
}
