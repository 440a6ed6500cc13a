package com.belralix.uscan.control.fragment.wizard;

import java.util.ArrayList;

/**
 * Receives the user's actions on a wizard page.
 */
public interface WizardPageListener
{
    /**
     * Done (applyChanges true) or Cancel (false) was pressed.
     */
    void onWizardExit(boolean applyChanges);

    void onWizardBack();

    /**
     * A row was picked; index is the row's index in the query step's list.
     */
    void onWizardSelection(int index);

    void onAverageMileageEntered(int mileage, int averageMileage, int units);

    boolean isWizardSelectionOn();

    void onWizardRemove();

    void onWizardFinished();

    /**
     * A field of the page was changed by the user.
     */
    void onPageIsDirty();

    /**
     * Whether the list is disabled once a row is picked, so it cannot be picked twice.
     */
    boolean disableWizardPageOnSelection();

    void onValidVinEntered(String vin);

    /**
     * Adds a message to messages for each reason the VIN is not acceptable.
     */
    void onValidateVin(ArrayList<String> messages, boolean isEditVin, String vin);
}
