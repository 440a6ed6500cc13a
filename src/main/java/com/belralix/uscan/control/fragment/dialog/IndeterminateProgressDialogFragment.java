package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.view.animation.AnimationFactory;

/**
 * Spinning progress indicator with an optional message. An activity keeps one instance and shows
 * and dismisses it again and again, so a show while it is up only refreshes the message, and a
 * dismiss while it is down does nothing.
 */
public class IndeterminateProgressDialogFragment extends UScanBaseDialogFragment<Void>
{
    private ImageView progressImage;
    private TextView messageView;
    private boolean isShowing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_progress_dialog, container, false);

        progressImage = (ImageView)view.findViewById(R.id.fragment_progress_dialog_image);
        messageView = (TextView)view.findViewById(R.id.fragment_progress_dialog_text);
        applyMessage();

        applyBackground();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        progressImage.startAnimation(AnimationFactory.create(AnimationFactory.PreDefinedAnimation.RotateProgressAnimation));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        progressImage.clearAnimation();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        progressImage = null;
        messageView = null;
    }

    @Override
    public void setMessageResourceId(int messageResourceId)
    {
        super.setMessageResourceId(messageResourceId);
        applyMessage();
    }

    @Override
    public void setMessageString(String messageString)
    {
        super.setMessageString(messageString);
        applyMessage();
    }

    @Override
    public void show(FragmentManager manager, String tag)
    {
        if (!isShowing)
        {
            isShowing = true;
            super.show(manager, tag);
        }
    }

    @Override
    public void dismiss()
    {
        if (isShowing)
        {
            isShowing = false;
            // The indicator is transient, so it need not survive a saved instance state.
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * A resource id other than 0 wins over the string; with neither, only the spinner shows.
     */
    private void applyMessage()
    {
        if (messageView != null)
        {
            if (getMessageResourceId() != 0)
            {
                messageView.setText(getMessageResourceId());
            }
            else
            {
                messageView.setText(getMessageString());
            }
            messageView.setVisibility(messageView.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
