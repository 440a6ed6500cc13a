package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

/**
 * Page where the user enters the VIN. A VIN handed in (read from the car) fills the field, and the
 * page submits it at once.
 */
public class VinWizardPageTemplate extends WizardPageTemplate {
    protected String mVin;

    public VinWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener pageListener, String vin) {
        super(context, query, pageListener);
        mVin = vin;
    }

    @Override
    protected void configureWizardPage(WizardPageFragment page) {
    }

    @Override
    protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        options.setTitle(getStepTitle(currentStep));
        options.setVin(mVin);
        options.enableFeature(WizardPageOptions.WizardFeature.VinAdd);
        options.enableFeature(WizardPageOptions.WizardFeature.Cancel);
    }

    @Override
    protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
    }
}
