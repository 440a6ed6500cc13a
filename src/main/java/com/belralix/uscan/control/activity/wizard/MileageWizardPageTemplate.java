/*
 * Sets up a wizard page for entering mileage. It enables only Mileage and Continue, disables
 * Selection, Back and Vin, and uses the service-schedule title. The page fragment hook and the
 * list view driver hook both do nothing, so the page shows no selection list.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

public class MileageWizardPageTemplate extends WizardPageTemplate {

    public MileageWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener pageListener) {
        super(context, query, pageListener);
    }

    @Override
    protected void configureWizardPage(WizardPageFragment page) {
    }

    @Override
    protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        Resources res = mContext.getResources();
        options.enableFeature(WizardPageOptions.WizardFeature.Mileage);
        options.enableFeature(WizardPageOptions.WizardFeature.Continue);
        // Selection is turned off here, so this page never shows a driver-backed list, even if
        // options arrive with it enabled.
        options.disableFeature(WizardPageOptions.WizardFeature.Selection);
        options.disableFeature(WizardPageOptions.WizardFeature.Back);
        options.disableFeature(WizardPageOptions.WizardFeature.Vin);

        options.setTitle(res.getString(R.string.SID_TITLE_SERVICE_SCHEDULE));
    }

    @Override
    protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
    }
}
