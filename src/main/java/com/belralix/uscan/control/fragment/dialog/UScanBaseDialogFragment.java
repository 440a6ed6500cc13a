package com.belralix.uscan.control.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Base of the app's dialogs: holds the listener of type L, the texts the dialog shows, and the
 * window set-up they share (no title, transparent frame so the layout's own background shows).
 * The texts are kept as fields, so they may be set before or after the dialog is shown.
 */
public abstract class UScanBaseDialogFragment<L> extends DialogFragment
{
    protected L eventListener;
    protected UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText eventListenerEditText;

    private int messageResourceId;
    private String messageString;
    private String messageHeaderString;
    private String messageEditTextString;
    private String buttonOneString;
    private String buttonTwoString;
    private boolean hideEditTextView;

    public void setDialogListener(L listener)
    {
        eventListener = listener;
    }

    public void setEventListenerEditText(UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText listener)
    {
        eventListenerEditText = listener;
    }

    /**
     * 0 means no resource; the message string is used instead.
     */
    public int getMessageResourceId()
    {
        return messageResourceId;
    }

    public void setMessageResourceId(int messageResourceId)
    {
        this.messageResourceId = messageResourceId;
    }

    public String getMessageString()
    {
        return messageString;
    }

    public void setMessageString(String messageString)
    {
        this.messageString = messageString;
    }

    /**
     * Headers are only given as strings, so there is never a header resource (0).
     */
    public int getMessageHeaderResourceId()
    {
        return 0;
    }

    public String getMessageHeaderString()
    {
        return messageHeaderString;
    }

    public void setMessageHeaderString(String messageHeaderString)
    {
        this.messageHeaderString = messageHeaderString;
    }

    /**
     * The edit text's initial text is only given as a string, so there is never a resource (0).
     */
    public int getMessageEditTextResourceId()
    {
        return 0;
    }

    public String getMessageEditTextString()
    {
        return messageEditTextString;
    }

    public void setMessageEditTextString(String messageEditTextString)
    {
        this.messageEditTextString = messageEditTextString;
    }

    public String getButtonOneString()
    {
        return buttonOneString;
    }

    public void setButtonOneString(String buttonOneString)
    {
        this.buttonOneString = buttonOneString;
    }

    public String getButtonTwoString()
    {
        return buttonTwoString;
    }

    public void setButtonTwoString(String buttonTwoString)
    {
        this.buttonTwoString = buttonTwoString;
    }

    public boolean isHideEditTextView()
    {
        return hideEditTextView;
    }

    public void setHideEditTextView(boolean hideEditTextView)
    {
        this.hideEditTextView = hideEditTextView;
    }

    /**
     * Called from onCreateView, after the dialog exists and before its content is set: drops the
     * title bar and makes the window frame transparent.
     */
    protected void applyBackground()
    {
        Dialog dialog = getDialog();

        if (dialog != null)
        {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Makes the dialog window fill the screen in the given directions; the others wrap the content.
     */
    protected void turnOnMatchParentDialogSizing(boolean matchParentWidth, boolean matchParentHeight)
    {
        Dialog dialog = getDialog();

        if (dialog != null)
        {
            dialog.getWindow().setLayout(
                    matchParentWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                    matchParentHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
