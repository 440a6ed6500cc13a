package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.IconListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;
import com.belralix.uscan.util.StringUtils;

/**
 * Page where the user picks the make, each row with the make's logo.
 */
public class MakeWizardPageTemplate extends WizardPageTemplate {

    public MakeWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener pageListener) {
        super(context, query, pageListener);
    }

    @Override
    protected void configureWizardPage(WizardPageFragment page) {
    }

    @Override
    protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        configureListPage(options, currentStep, mContext.getResources().getString(R.string.SID_TITLE_MAKE));
    }

    @Override
    protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        // One row for each value, in the step's order, so row positions stay the query's indexes.
        options.setListViewDriver(new IconListViewDriver(context, StringUtils.replaceObdiiSteps(context, currentStep)));
    }
}
