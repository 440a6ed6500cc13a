/*
 * Builds the wizard page for the year step: a searchable, selectable list with Cancel, plus Back
 * when the query has more than two steps. Each year value of the current step becomes one plain
 * text row, in the step's order.
 */
package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.SingleTextListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

/**
 * Page where the user picks the model year from the years the query offers.
 */
public class YearWizardPageTemplate extends WizardPageTemplate {

    public YearWizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener pageListener) {
        super(context, query, pageListener);
    }

    @Override
    protected void configureWizardPage(WizardPageFragment page) {
    }

    @Override
    protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        // The title is the fixed SID_TITLE_YEAR resource rather than the step title, so an empty
        // step title changes nothing here.
        configureListPage(options, currentStep, mContext.getResources().getString(R.string.SID_TITLE_YEAR));
    }

    @Override
    protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        // currentStep must be non-null here, since its values become the rows.
        options.setListViewDriver(new SingleTextListViewDriver(context, currentStep.values));
    }
}
