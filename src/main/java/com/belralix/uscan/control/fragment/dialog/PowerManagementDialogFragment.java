package com.belralix.uscan.control.fragment.dialog;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.view.ClickableRelativeLayoutContainer;
import com.belralix.uscan.view.animation.AnimationFactory;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Low-battery dialog with a countdown. If neither button is pressed before the countdown runs out,
 * onFinish calls onShutdown on the listener.
 */
public class PowerManagementDialogFragment extends
        UScanBaseDialogFragment<PowerManagementDialogFragment.PowerManagementDialogListener>
        implements View.OnClickListener
{
    private Button mDismissButton;
    private ClickableRelativeLayoutContainer mShutdownButton;
    private ImageView mLoaderImage;
    private TextView mLowBatteryHeader;
    private TextView mCountdown;

    private float mVoltage;
    private long mMillisUntilFinished;
    private CountDownTimer mTimer;

    private Animation mRotateAnimation;
    private boolean mIsPaused;
    /**
     * Set when the timer finishes while the fragment is paused. onResume then dismisses instead of
     * restarting the countdown.
     */
    private boolean mFinishedWhilePaused;

    private boolean mUserCancelled;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_power_management_dialog, container,
                false);

        mDismissButton = (Button) view.findViewById(R.id.btn_power_management_dialog_dismiss);
        mShutdownButton = (ClickableRelativeLayoutContainer) view
                .findViewById(R.id.btn_power_management_dialog_shutdown);

        mLoaderImage = (ImageView) view.findViewById(R.id.image_power_management_dialog_loader);

        mLowBatteryHeader = (TextView) view
                .findViewById(R.id.text_power_management_dialog_lowbattery);
        mCountdown = (TextView) view.findViewById(R.id.text_power_management_dialog_countdown);

        mDismissButton.setOnClickListener(this);
        mShutdownButton.setOnClickListener(this);

        mRotateAnimation = AnimationFactory.create(AnimationFactory.PreDefinedAnimation.RotateProgressAnimation);

        applyBackground();

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // initialize as "this is running"...
        mIsPaused = false;

        if (mFinishedWhilePaused)
        {
            // somehow, finished while we were out...
            dismiss();
        } else
        {
            // otherwise set up the UI...we're good to go (and nothing should
            // have changed while we were paused...)
            safeUIInitialize();

            turnOnMatchParentDialogSizing(true, false);

            // The animation runs only between onResume and onPause, where it is cleared.
            mLoaderImage.startAnimation(mRotateAnimation);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // NOT running any more...
        mIsPaused = true;

        mLoaderImage.clearAnimation();
    }

    @Override
    public void onClick(View v)
    {
        // Both buttons end the timer first. This stops onFinish from also calling onShutdown after
        // the user has already chosen.
        if (v == mDismissButton)
        {
            // Dismiss (ie, yes keep me on even with low power)
            checkEndTimer();

            if (eventListener != null)
            {
                eventListener.onDismiss();
            }
        } else if (v == mShutdownButton)
        {
            // Proceed with power save (ie, no turn off)
            checkEndTimer();

            if (eventListener != null)
            {
                eventListener.onShutdown();
            }
        }

        // Any click closes the dialog, even when no listener is set.
        dismiss();
    }

    /**
     * Sets the voltage of the dialog; this is safe to call before the UI is
     * initialized and will ensure the UI reflects this change...
     * 
     * @param voltage
     */
    public void setVoltage(float voltage)
    {
        mVoltage = voltage;

        if (mLowBatteryHeader != null)
        {
            fromMessageToUI();
        }
    }

    /**
     * Sets the number of milliseconds to countdown (and timer will be set as
     * well...) Safe to call before the UI is initialized; it ensures the UI
     * reflects the value when it is initialized.
     * 
     * @param millisecondsUntilFinish
     */
    public void setCountdownInMilliseconds(long millisecondsUntilFinish)
    {
        mMillisUntilFinished = millisecondsUntilFinish;
        // Before onCreateView this only stores the value. The timer then starts in onResume.
        safeUIInitialize();
    }

    /**
     * Once the UI is initialized and while we're active, ensure that the UI
     * gets set and timer, etc, are started...
     */
    private void safeUIInitialize()
    {
        // mCountdown is null until the views are inflated. Each call restarts the timer from
        // mMillisUntilFinished, which onTick keeps current, so a resume continues from the last
        // tick rather than the full length.
        if (mCountdown != null)
        {
            startTimer();
            fromLongMillisecondsToCountdownUI();
        }

        if (mLowBatteryHeader != null)
        {
            fromMessageToUI();
        }
    }

    private void fromLongMillisecondsToCountdownUI()
    {
        // format() treats the long as epoch milliseconds. With a minutes:seconds pattern and UTC,
        // 90000 shows as 01:30.
        SimpleDateFormat format = new SimpleDateFormat(getResources().getString(
                R.string.SID_FORMAT_VEHICLE_BATTERY_COUNTDOWN));
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        mCountdown.setText(format.format(mMillisUntilFinished));
    }

    private void fromMessageToUI()
    {
        String msgFormat = getResources().getString(R.string.SID_MSG_VEHICLE_BATTERY_LOW);
        mLowBatteryHeader.setText(String.format(msgFormat, mVoltage));
    }

    private void startTimer()
    {
        // Only one timer may run at a time. The cancel sets mUserCancelled, so it is cleared again
        // before the new timer starts.
        checkEndTimer();

        mFinishedWhilePaused = false;
        mUserCancelled = false;
        // Ticks every 1000 ms, so the countdown text updates about once a second.
        mTimer = new PowerManagementTimer(mMillisUntilFinished, 1000L);

        fromLongMillisecondsToCountdownUI();

        mTimer.start();
    }

    private void checkEndTimer()
    {
        if (mTimer != null)
        {
            // onFinish checks this flag and does nothing once it is set.
            mUserCancelled = true;
            mTimer.cancel();
            mTimer = null;
        }
    }

    private class PowerManagementTimer extends CountDownTimer
    {
        public PowerManagementTimer(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            if (!mUserCancelled)
            {
                // ensure that UserCancelled hasn't stopped this...
                // OTHERWISE, continue on it's goal; close and call
                if (eventListener != null)
                {
                    eventListener.onShutdown();
                }

                // dismiss() after the host has saved its state can throw IllegalStateException.
                // While paused, the dismiss is left to onResume.
                if (!mIsPaused)
                {
                    // running; so, safe to dismiss...otherwise, wait
                    dismiss();
                } else
                {
                    mFinishedWhilePaused = true;
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // update the time...
            mMillisUntilFinished = millisUntilFinished;

            Log.i("UScan", "Power management countdown: " + mMillisUntilFinished);

            fromLongMillisecondsToCountdownUI();
        }
    }

    /**
     * The listener interface for receiving events from the power management
     * dialog. When the events occur, then methods are called so the implementing
     * classes can handle these events.
     * 
     */
    public interface PowerManagementDialogListener
    {
        /** User clicked to dismiss */
        void onDismiss();

        /** User clicked to shutdown, or the countdown ran out */
        void onShutdown();
    }
}
