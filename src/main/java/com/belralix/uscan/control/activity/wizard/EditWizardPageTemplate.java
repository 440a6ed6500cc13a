package com.belralix.uscan.control.activity.wizard;

import android.content.Context;
import android.content.res.Resources;

import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.wizard.VehicleProfileDataDomainQuickSpecsListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Page that edits the selected vehicle: nickname, VIN and odometer (and, with the service
 * schedule, the average mileage and reminders), above the vehicle's quick specs. It offers Done,
 * Cancel and Remove. It walks no query.
 */
public class EditWizardPageTemplate extends WizardPageTemplate {
    protected VehicleProfileDataDomain.Data mData;

    public EditWizardPageTemplate(Context context, VehicleProfileDataDomain.Data data, WizardPageListener pageListener) {
        super(context, null, pageListener);
        mData = data;
    }

    @Override
    protected void configureWizardPage(WizardPageFragment page) {
    }

    @Override
    protected void configureWizardOptions(WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        Resources res = mContext.getResources();
        Vehicle vehicle = mData.getSelectedVehicle();

        options.setYear(vehicle.getYear());
        options.setMake(vehicle.getMake());
        options.setModel(vehicle.getModel());
        options.setEngine(vehicle.getEngine());
        options.setVin(vehicle.getDataBlock().getVIN());
        options.setNickName(vehicle.getNickName());
        options.setOdometer(vehicle.getMileage());
        options.setAverageMileage(vehicle.getAverageMiles());
        options.setAverageMileageUnits(vehicle.getAverageMilesUnit());
        options.setReminders(vehicle.getReminders());

        // Edit fills the fields before EditAutoSave watches them, so only the user's changes mark
        // the page dirty, the nickname's included.
        options.enableFeature(WizardPageOptions.WizardFeature.Edit);
        options.enableFeature(WizardPageOptions.WizardFeature.EditAutoSave);
        options.enableFeature(WizardPageOptions.WizardFeature.Mileage);
        options.enableFeature(WizardPageOptions.WizardFeature.Done);
        options.enableFeature(WizardPageOptions.WizardFeature.Cancel);
        options.enableFeature(WizardPageOptions.WizardFeature.Remove);

        options.setTitle(res.getString(R.string.SID_TITLE_EDIT_PROFILE));

        options.enableFeature(WizardPageOptions.WizardFeature.Selection);
        setOptionsListViewDriver(mContext, options, currentStep);
    }

    @Override
    protected void setOptionsListViewDriver(Context context, WizardPageOptions options, VehicleSelectionQuery.Step currentStep) {
        // The method, VIN, year and make are on the page already, so their specs are left out.
        Resources res = context.getResources();
        List<String> excluded = new ArrayList<String>(4);
        excluded.add(res.getString(R.string.SID_TITLE_SELECT_METHOD));
        excluded.add(res.getString(R.string.SID_HEADER_VIN));
        excluded.add(SelectionStep.Year.toString());
        excluded.add(SelectionStep.Make.toString());

        options.setListViewDriver(new VehicleProfileDataDomainQuickSpecsListViewDriver(context, mData, excluded));
    }
}
