package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.SingleTextListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

/**
 * Page for each further question the engine asks to tell the vehicle apart (a transmission, a
 * body style...); its title is the question. After a VIN the back button carries the VIN entered.
 */
public class AdditionalWizardPageTemplate extends WizardPageTemplate {
    protected String mBackHint;

    public AdditionalWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener pageListener, String backHint) {
        super(context, query, pageListener);
        mBackHint = backHint;
    }

    @Override
    protected void configureWizardPage(WizardPageFragment page) {
    }

    @Override
    protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        configureListPage(options, currentStep, getStepTitle(currentStep));

        // An empty hint keeps the default back text.
        if (mBackHint != null && mBackHint.length() > 0) {
            options.setBackHint(mBackHint);
        }
    }

    @Override
    protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        options.setListViewDriver(new SingleTextListViewDriver(context, currentStep.values));
    }
}
