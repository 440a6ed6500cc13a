package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belralix.uscan.R;

/**
 *Allows the user to confirm that they want to remove the selected vehicle. 
 *
 */
public class RemoveVehicleDialogFragment extends UScanBaseDialogFragment<RemoveVehicleDialogFragment.RemoveVehicleDialogListener>
    implements View.OnClickListener
{
    /**Receives events from RemoveVehicleDialogFragment.*/
    public static interface RemoveVehicleDialogListener
    {
        /**Occurs when the user clicks the Remove button.*/
        void onRemoveClicked();
    }

    private TextView mNickNameView;
    private String mNickName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_remove_vehicle_dialog, container, false);
        
        mNickNameView = (TextView)view.findViewById(R.id.text_remove_veh_diag_nickname);
        
        setButtonClickListener((Button)view.findViewById(R.id.btn_cancel_remove_veh_diag));
        setButtonClickListener((Button)view.findViewById(R.id.btn_confirm_remove_veh_diag));
        
        applyBackground();
        
        // Also applied from setVehicleNickName, so the name shows whether it is set before or
        // after the view exists.
        applyNickName();
        
        return view;
    }

    /**
     * Sets the nick name of the vehicle to be removed.
     * @param nickName the vehicle's nick name
     */
    public void setVehicleNickName(String nickName)
    {
        mNickName = nickName;     
        applyNickName();
    }
    
    private void applyNickName()
    {
        // A null nick name leaves the layout's own text in place.
        if ((mNickName != null) && (mNickNameView != null))
        {
            mNickNameView.setText(mNickName);
        }
    }
    
    private void setButtonClickListener(Button button)
    {
        // A button missing from the layout is skipped instead of throwing.
        if (button != null)
        {
            button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Any button other than confirm cancels the dialog and does not call the listener.
        if (v.getId() != R.id.btn_confirm_remove_veh_diag) 
        {
            getDialog().cancel();
        } else 
        {
            //When the confirm button is clicked:
            onRemoveSelected();
        }
    }

    /**
     * The listener is told before the dialog is dismissed.
     */
    private void onRemoveSelected()
    {
        if (eventListener != null)
        {
            //Tell the subscriber that Remove has been clicked.
            eventListener.onRemoveClicked();
        }

        //Close the dialog.
        getDialog().dismiss();
    }
}
