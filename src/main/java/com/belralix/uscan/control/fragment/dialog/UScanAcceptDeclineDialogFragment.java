/*
 * Builds one of three dialog layouts, chosen by selectedStyleOfButtons when the view is created: a
 * single OK button, Yes and No buttons, or two custom buttons with an editable text field. The
 * style setters must be called before onCreateView, because the layout is picked only there.
 * Button clicks in the first two styles go to eventListener, and clicks in the custom style go to
 * eventListenerEditText, and every click then dismisses. onClick records a button response in
 * wasResponseMade, and onDismiss reads it to decide whether to report a cancel instead.
 */
package com.belralix.uscan.control.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belralix.uscan.R;

public class UScanAcceptDeclineDialogFragment
    extends UScanBaseDialogFragment<UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener>
    implements View.OnClickListener
{
    private static final String TAG = "UScanAcceptDeclineDialogFragment";
    
    private static final int WHICH_TAG_STYLE_KEY = 44;
    private static final int EDIT_TEXT_VIEW_KEY = 55;
    
    private static final int SINGLE_BUTTON_STYLE_CASE = 1;
    private static final int DOUBLE_BUTTON_STYLE_CASE = 2;
    private static final int CUSTOM_EDIT_TEXT_STYLE_CASE = 3;
    
    /**
     * Works alongside selectedStyleOfButtons. In onCreateView it decides whether case 1 or case 2
     * actually builds its layout or falls through to the next case.
     */
    private boolean singleButtonStyle;
    private boolean customEditTextStyle;
    
    /**
     * Set by onClick before it dismisses, so that onDismiss does not also report cancel for the
     * same close.
     */
    private boolean wasResponseMade;
    
    /**
     * Non-null only after the custom layout has been built, because onCreateView resets it on
     * every call.
     */
    private EditText editText;

    public boolean isSingleButtonStyle()
    {
        return singleButtonStyle;
    }

    public boolean isCustomEditTextStyle()
    {
        return customEditTextStyle;
    }

    /**
     * Also selects case 1 or case 2, so the flag and the selected style stay consistent. true
     * gives style 1 and false gives style 2.
     */
    public void setSingleButtonStyle(boolean singleButtonStyle)
    {
        this.singleButtonStyle = singleButtonStyle;
        
        if(singleButtonStyle)
        {
            setSelectedStyleOfButtons(SINGLE_BUTTON_STYLE_CASE);
        }
        else
        {
            setSelectedStyleOfButtons(DOUBLE_BUTTON_STYLE_CASE);
        }
    }

    public void setCustomEditTextStyle(boolean customEditTextStyle)
    {
        this.customEditTextStyle = customEditTextStyle;
        
        setSelectedStyleOfButtons(CUSTOM_EDIT_TEXT_STYLE_CASE);
    }

    public int getSelectedStyleOfButtons()
    {
        return selectedStyleOfButtons;
    }

    /**
     * Stores the value only. It does not rebuild an existing view, but it does change how onClick
     * routes later clicks.
     */
    public void setSelectedStyleOfButtons(int selectedStyleOfButtons)
    {
        this.selectedStyleOfButtons = selectedStyleOfButtons;
    }

    /**
     * Starts at -1, which matches no case. If no style is chosen before onCreateView, no layout is
     * built.
     */
    private int selectedStyleOfButtons = -1;

    /**
     * Receives results for the single-button and Yes/No styles.
     */
    public static interface UScanAcceptDeclineDialogListener
    {
        /**
         * When user clicks yes (single or double button style) or no (double button style) for the dialog, this method is 
         * called.
         * @param fragment the dialog that was responded to.
         * @param yesOrNoIsTrue TRUE if the user clicked yes or TRUE if using single button style. If using double button style 
         * AND the user clicked no, input is FALSE.  
         */
        void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean yesOrNoIsTrue);

        /**
         * When Dialog is dismissed, but not via a button or option menu press, this method is called.
         */
        void cancel();
    }
    /**
     * Used only by the custom edit-text style. On confirm, editTextContentsToPassBack is called
     * right after acceptDeclineDialogDismissed.
     */
    public static interface UScanAcceptDeclineDialogListenerForEditText
    {
        /**
         * When user clicks yes (single or double button style) or no (double button style) for the dialog, this method is 
         * called.
         * @param fragment the dialog that was responded to.
         * @param yesOrNoIsTrue TRUE if the user clicked yes or TRUE if using single button style. If using double button style 
         * AND the user clicked no, input is FALSE.  
         */
        void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment fragment, boolean yesOrNoIsTrue);

        /**
         * When Dialog is dismissed, but not via a button or option menu press, this method is called.
         */
        void cancel();
        
        /**
         * Method used to pass back contents of the EditText view when the fragment is being dismissed. 
         * @param stringToReturn the contents on the text field of the EditText View
         */
        void editTextContentsToPassBack(String stringToReturn);
        
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view;
        // Cleared first so that a rebuild into a non-custom layout does not leave a stale field
        // from an earlier custom layout.
        editText = null;
        switch (selectedStyleOfButtons)
        {
            case SINGLE_BUTTON_STYLE_CASE:
                // If the flag disagrees with the selected case, control falls into the next case.
                // For example, style 1 with singleButtonStyle false builds the Yes/No layout.
                if (singleButtonStyle)
                {
                    Integer whichTag = SINGLE_BUTTON_STYLE_CASE; // equals keyword
                                                                          // translates to object;
                                                                          // while int doesn't so
                                                                          // keyword was auto
                                                                          // boxed
                    view = inflater.inflate(R.layout.fragment_single_button_dialog, container, false);
                    
                    final TextView messageView = (TextView)view.findViewById(R.id.fragment_single_button_dialog_message);
                    
                    // A non-zero message resource id takes precedence over the message string. If
                    // neither is set, the layout's own text stays.
                    if (this.getMessageResourceId() != 0)
                    {
                        messageView.setText(this.getMessageResourceId());
                    } else if (this.getMessageString() != null)
                    {
                        messageView.setText(this.getMessageString());
                    }
                    final Button okButton = (Button)view.findViewById(R.id.fragment_single_button_dialog_button1);
                    okButton.setText(R.string.SID_BUTTON_OKAY);
                    okButton.setOnClickListener(this);
                    
                    // The tag records which layout was actually built. After a fall-through it can
                    // differ from selectedStyleOfButtons.
                    view.setTag(whichTag);
                    break;
                } else
                {
                    // fall-thru
                }
            case DOUBLE_BUTTON_STYLE_CASE:
                // With singleButtonStyle true, this case falls through into the custom edit-text
                // layout below.
                if (!singleButtonStyle)
                {
                    Integer whichTag = DOUBLE_BUTTON_STYLE_CASE;// equals keyword
                                                                               // translates to
                                                                               // object; while int
                                                                               // doesn't so keyword
                                                                               // was auto boxed
                    view = inflater.inflate(R.layout.fragment_double_button_dialog, container, false);
        
                    final TextView messageView = (TextView)view.findViewById(R.id.fragment_double_button_dialog_message);
                    
                    if (this.getMessageResourceId() != 0)
                    {
                        messageView.setText(this.getMessageResourceId());
                    } else if (this.getMessageString() != null)
                    {
                        messageView.setText(this.getMessageString());
                    }
        
                    // Button1 is No and button2 is Yes. onClick maps these ids to false and true.
                    final Button noButton = (Button)view.findViewById(R.id.fragment_double_button_dialog_button1);
                    noButton.setText(R.string.SID_BUTTON_NO);
                    noButton.setOnClickListener(this);
                    final Button yesButton = (Button)view.findViewById(R.id.fragment_double_button_dialog_button2);
                    yesButton.setText(R.string.SID_BUTTON_YES);
                    yesButton.setOnClickListener(this);
                    view.setTag(whichTag);
                    break;
                } else
                {
                    // fall-thru
                }
            case CUSTOM_EDIT_TEXT_STYLE_CASE :
                Integer whichTag = CUSTOM_EDIT_TEXT_STYLE_CASE; 
                // Reached either by selecting case 3 directly or by falling through from case 2.
                view = inflater.inflate(R.layout.fragment_double_button_with_edittext_dialog,
                        container, false);
               
                TextView messageTitle = (TextView) view
                        .findViewById(R.id.fragment_double_button_dialog_custom_message_title);
                
                editText =
                        (EditText) view.findViewById(R.id.fragment_double_button_dialog_custom_message_editText);
                
                final TextView messageEditTextHeader = (TextView) view
                        .findViewById(R.id.fragment_double_button_dialog_custom_message_header);
                
                if (this.getMessageResourceId() != 0)
                {
                	messageTitle.setText(this.getMessageResourceId());
                } 
                else 
                if (this.getMessageString() != null)
                {
                	messageTitle.setText(this.getMessageString());
                }
                
                Button customButton1 = (Button) view
                        .findViewById(R.id.fragment_double_button_dialog_custom_button1);
                // The Cancel and Confirm defaults are replaced only when the matching button
                // string is non-null.
                customButton1.setText(R.string.SID_BUTTON_CANCEL);
                if (this.getButtonOneString() != null)
                {
                    customButton1.setText(this.getButtonOneString());
                }
                customButton1.setOnClickListener(this);
                
                Button customButton2 = (Button) view
                        .findViewById(R.id.fragment_double_button_dialog_custom_button2);
                customButton2.setText(R.string.SID_BUTTON_CONFIRM);
                if (this.getButtonTwoString() != null)
                {
                    customButton2.setText(this.getButtonTwoString());
                }
                customButton2.setOnClickListener(this);
                
                // The header and the field's starting text use the same rule as the title: a
                // non-zero resource id wins over the string.
                if (this.getMessageHeaderResourceId() != 0)
                {
                    // set this to message edit text header
                	messageEditTextHeader.setText(this.getMessageHeaderResourceId());
                } 
                else 
                if (this.getMessageHeaderString() != null)
                {
                	messageEditTextHeader.setText(this.getMessageHeaderString());
                }
                
                if (this.getMessageEditTextResourceId() != 0)
                {
                	editText.setText(this.getMessageEditTextResourceId());
                } else if (this.getMessageEditTextString() != null)
                {
                	editText.setText(this.getMessageEditTextString());
                }
                // GONE removes the field from layout, but a confirm click still reads its text.
                if (this.isHideEditTextView())
                {
                    editText.setVisibility(View.GONE);
                }
                
                turnOnMatchParentDialogSizing(true, false);
                view.setTag(whichTag); 
                break;
            default :
                // Any unrecognised style value, including the initial -1, returns a null view.
                view = null;
                break;
        }
        // Applied whichever branch ran, including the null-view default.
        this.applyBackground();
        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Routing follows the selected style, not the tag of the built view. In the first two
        // styles the click is reported only when eventListener is set.
        if(selectedStyleOfButtons == SINGLE_BUTTON_STYLE_CASE || selectedStyleOfButtons == DOUBLE_BUTTON_STYLE_CASE)
        {
            if (eventListener != null)
            {
                // The single OK button and the double button2 (Yes) report true, and the double
                // button1 (No) reports false. An unmatched id leaves wasResponseMade false, so
                // onDismiss will report cancel.
                switch (v.getId())
                {
                case R.id.fragment_single_button_dialog_button1 :
                    wasResponseMade = true;
                    eventListener.acceptDeclineDialogDismissed(this, true);
                    break;
                case R.id.fragment_double_button_dialog_button1 :
                    wasResponseMade = true;
                    eventListener.acceptDeclineDialogDismissed(this, false);
                    break;
                case R.id.fragment_double_button_dialog_button2 :
                    wasResponseMade = true;
                    eventListener.acceptDeclineDialogDismissed(this, true);
                    break;
                default :
                    break;
                }
            }
        }
        else if (selectedStyleOfButtons == CUSTOM_EDIT_TEXT_STYLE_CASE)
        { 
            // Custom button1 reports false. Custom button2 reports true and then passes back the
            // field's current text as a string, in that order.
            if (eventListenerEditText != null)
            {
                switch (v.getId())
                {
                case R.id.fragment_double_button_dialog_custom_button1 :
                    wasResponseMade = true;
                    eventListenerEditText.acceptDeclineDialogDismissed(this, false);   
                    break;
                case R.id.fragment_double_button_dialog_custom_button2 : 
                    wasResponseMade = true;
                    eventListenerEditText.acceptDeclineDialogDismissed(this, true); 
                    eventListenerEditText.editTextContentsToPassBack(editText.getText().toString());
                    break;
                default :
                    break;
                }
            }
        }
        

        // Dismisses on every click, even when no listener was notified.
        this.dismiss();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // eventListener is checked first, so when both listeners are set, only eventListener
        // receives cancel. When a button response was recorded, neither listener receives cancel.
        if(eventListener != null && !wasResponseMade)
        {
            eventListener.cancel();
        }
        else if(eventListenerEditText != null && !wasResponseMade)
        {
            eventListenerEditText.cancel();   
        }
    }
}
