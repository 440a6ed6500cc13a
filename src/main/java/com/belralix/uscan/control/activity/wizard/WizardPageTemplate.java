package com.belralix.uscan.control.activity.wizard;

import android.content.Context;

import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;

/**
 * Builds one page of the vehicle wizard: a WizardPageFragment whose options each subclass fills
 * for its kind of page.
 */
public abstract class WizardPageTemplate {
    protected Context mContext;
    protected VehicleSelectionQuery mQuery;
    protected WizardPageListener mPageListener;

    /**
     * The query may be null for pages that edit a saved vehicle instead of walking a query.
     */
    public WizardPageTemplate(Context context, VehicleSelectionQuery query, WizardPageListener pageListener) {
        mContext = context;
        mQuery = query;
        mPageListener = pageListener;
    }

    public WizardPageFragment createFragment() {
        WizardPageFragment page = new WizardPageFragment();
        page.setWizardPageListener(mPageListener);

        // A complete query can point past its last step (a VIN query that resolved the vehicle
        // advances anyway), so the current step is read only while the query is running.
        VehicleSelectionQuery.Step currentStep = null;
        if (mQuery != null && !mQuery.isComplete()) {
            currentStep = mQuery.currentStep();
        }

        WizardPageOptions options = new WizardPageOptions(mContext.getResources());
        configureWizardOptions(options, currentStep);
        configureWizardPage(page);
        page.setWizardPageOptions(options);

        return page;
    }

    /**
     * Sets up a page that lists the step's values to pick from, with search. Back is offered when
     * an earlier page lies behind this one; the first page is left with Cancel.
     */
    protected void configureListPage(WizardPageOptions options, VehicleSelectionQuery.Step currentStep, String title) {
        options.setTitle(title);
        options.enableFeature(WizardPageOptions.WizardFeature.Search);
        options.enableFeature(WizardPageOptions.WizardFeature.Selection);
        options.enableFeature(WizardPageOptions.WizardFeature.Cancel);
        if (mQuery.stepCount() > 2) {
            options.enableFeature(WizardPageOptions.WizardFeature.Back);
        }

        setOptionsListViewDriver(mContext, options, currentStep);
    }

    /**
     * The step's own title, or the step's name when the engine gave none.
     */
    protected String getStepTitle(VehicleSelectionQuery.Step currentStep) {
        if (currentStep.title == null || currentStep.title.length() == 0) {
            return currentStep.selStep.toString();
        }
        return currentStep.title;
    }

    protected abstract void configureWizardPage(WizardPageFragment page);

    protected abstract void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step currentStep);

    protected abstract void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step currentStep);
}
