/*
 * Shows one DiagnosticsItem as a titleless dialog, with its name as the header and its category's
 * description string as the body, closed by a single button. The item must be passed to
 * setDiagnosticsItem before the view is created, because onCreateView reads it only once to fill
 * the texts.
 */
package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;

/**
 * Explains one part of the Quick Check page: the item's name as the header and the definition its
 * category points at as the text.
 */
public class QuickcheckInfoDialogFragment extends DialogFragment implements View.OnClickListener
{
    private DiagnosticsItem mItem;

    public void setDiagnosticsItem(DiagnosticsItem item)
    {
        mItem = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Drops the dialog's title bar; a theme of 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_quickcheck_info_dialog, container,
                false);

        TextView header = (TextView) view.findViewById(R.id.text_dialog_quickcheck_info_header);
        TextView description = (TextView) view
                .findViewById(R.id.text_dialog_quickcheck_info_description);
        Button close = (Button) view.findViewById(R.id.button_dialog_quickcheck_info_close);

        // With no item, the header and body keep whatever the layout gives them, and only the
        // close button is wired.
        if (mItem != null)
        {
            header.setText(mItem.getName());

            // A category without a definition leaves the text empty.
            int descriptionId = mItem.getDiagnosticsItemCategory() != null
                    ? mItem.getDiagnosticsItemCategory().getDescriptionId() : -1;
            // Only positive ids reach setText(int), which looks the id up as a string resource. A
            // null category gives -1 and a category id of 0 gives 0, and both are skipped.
            if (descriptionId > 0)
            {
                description.setText(descriptionId);
            }
        }

        close.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v)
    {
        // Closing only dismisses the dialog; no result is passed back to the caller.
        dismiss();
    }
}
