/*
 * Shows a dialog with a name field and OK and Cancel buttons. Only OK passes the typed text to the
 * registered listener, and either button then closes the dialog.
 */
package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belralix.uscan.R;

public class NameDeviceDialogFragment extends
        UScanBaseDialogFragment<NameDeviceDialogFragment.NameDeviceDialogListener> implements View.OnClickListener
{
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_name_device_dialog, container, false);
        
        // Kept in a field because onClick reads the typed text later, after the view has been
        // built.
        input = (EditText)view.findViewById(R.id.fragment_name_device_dialog_input);
        
        Button okButton = (Button)view.findViewById(R.id.fragment_name_device_dialog_ok_button);
        okButton.setText(R.string.SID_BUTTON_OKAY);
        // Both buttons share this fragment as click handler, and onClick tells them apart by view
        // id.
        okButton.setOnClickListener(this);
        Button cancelButton = (Button)view.findViewById(R.id.fragment_name_device_dialog_cancel_button);
        cancelButton.setText(R.string.SID_BUTTON_CANCEL);
        cancelButton.setOnClickListener(this);

        applyBackground();

        return view;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        turnOnMatchParentDialogSizing(true, false);
    }

    @Override
    public void onClick(View v)
    {
        // Cancel, or OK with no listener, skips the callback but still dismisses. An empty field
        // yields an empty string, and name is null only when the input view was not found.
        if (eventListener != null && v.getId() == R.id.fragment_name_device_dialog_ok_button) {
            final String name = (input != null) ?
                    input.getText().toString(): null;
                    
            eventListener.setDeviceName(name);
        }
        
        // Runs for every click, so the dialog closes whichever button was pressed.
        this.dismiss();
    }

    public static interface NameDeviceDialogListener
    {
        /**
         * When user is done inputting the new Device's Name, this
         * method is called.
         * @param name
         */
        void setDeviceName(String name);
    }
}
