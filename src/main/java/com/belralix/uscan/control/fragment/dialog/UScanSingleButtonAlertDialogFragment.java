package com.belralix.uscan.control.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belralix.uscan.R;

/**
 * Message dialog with a single OK button. The listener hears of the dialog going away, whether
 * through OK or through back.
 */
public class UScanSingleButtonAlertDialogFragment
    extends UScanBaseDialogFragment<UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener>
    implements View.OnClickListener
{
    public static interface UScanSingleButtonDialogListener
    {
        /**
         * Called once when the user closes the dialog.
         * @param fragment the dialog that was closed; its tag tells callers which one it was.
         */
        void singleButtonDialogDismissed(UScanSingleButtonAlertDialogFragment fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_single_button_dialog, container, false);

        final TextView messageView = (TextView)view.findViewById(R.id.fragment_single_button_dialog_message);

        // A resource id other than 0 wins over the message string.
        if (getMessageResourceId() != 0)
        {
            messageView.setText(getMessageResourceId());
        }
        else if (getMessageString() != null)
        {
            messageView.setText(getMessageString());
        }

        final Button okButton = (Button)view.findViewById(R.id.fragment_single_button_dialog_button1);
        okButton.setText(R.string.SID_BUTTON_OKAY);
        okButton.setOnClickListener(this);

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
        notifyListener();
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        notifyListener();
    }

    private void notifyListener()
    {
        if (eventListener != null)
        {
            eventListener.singleButtonDialogDismissed(this);
        }
    }
}
