package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belralix.uscan.R;

/**
 * Asks how a vehicle is to be added: by reading its VIN from the car, by choosing its year, make,
 * model and engine, or by typing its VIN. The listener gets the wizard mode of the choice.
 */
public class AddVehicleDialogFragment extends UScanBaseDialogFragment<AddVehicleDialogFragment.AddVehicleDialogListener>
    implements View.OnClickListener
{
    /**Receives the user's choice from AddVehicleDialogFragment.*/
    public static interface AddVehicleDialogListener
    {
        /**
         * Occurs when the user picks a way to add the vehicle.
         * @param dialogAction the wizard mode: 1 read the VIN from the car, 2 choose the vehicle,
         *            4 type the VIN
         */
        void onAddVehichleDialogSelection(int dialogAction);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_add_vehicle_dialog, container, false);

        view.findViewById(R.id.btn_add_via_autoid).setOnClickListener(this);
        view.findViewById(R.id.btn_add_via_manual).setOnClickListener(this);
        view.findViewById(R.id.btn_add_via_vin).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel_add_auto_diag).setOnClickListener(this);

        applyBackground();

        return view;
    }

    @Override
    public void onClick(View v)
    {
        int dialogAction;
        switch (v.getId())
        {
            case R.id.btn_add_via_autoid:
                dialogAction = 1;
                break;
            case R.id.btn_add_via_manual:
                dialogAction = 2;
                break;
            case R.id.btn_add_via_vin:
                dialogAction = 4;
                break;
            default:
                // Cancel closes the dialog without telling the listener.
                dialogAction = 0;
                break;
        }

        // Closed before the listener runs, so the wizard or a prompt it opens is not covered.
        dismiss();

        if (dialogAction != 0 && eventListener != null)
        {
            eventListener.onAddVehichleDialogSelection(dialogAction);
        }
    }
}
