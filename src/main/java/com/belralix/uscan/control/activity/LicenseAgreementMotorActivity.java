/*
 * Shows the MOTOR licence fragment and routes the user on from its result. The fragment reports
 * back through processResult: a result of 1 goes straight to the landing page, carrying any
 * WHATS_NEW_KEY extra along. A result of 0 opens a confirmation dialog whose listener either
 * records the decline in the shared preferences store and moves on, or recreates the activity to
 * show the agreement again. The listener reads mResult, which processResult sets before the dialog
 * opens.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.MotorFragment;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.control.storage.SharedPreferencesStore;

public class LicenseAgreementMotorActivity extends UScanActivityBase implements
    AsyncTaskHandler<Integer> {
  private static final int EULA_FIRST = 0;
  private static final int MOTOR_SECOND = 1;
  private static int CURRENT_EULA = -1;
  private Integer mResult;
  private SharedPreferencesStore mStore;
  private FragmentActivity mFragActivityRef;

  /**
   * Listener for the decline-confirmation dialog; its cancel and text callbacks do nothing.
   */
  UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText mMOTOREulaDialogListener
      = new UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListenerForEditText() {
    @Override
    public void acceptDeclineDialogDismissed(UScanAcceptDeclineDialogFragment dialog, boolean accepted) {
      // The decline is stored as not accepted, then the user still continues to the landing page,
      // just as on acceptance.
      if (!accepted) {
        mStore.setMotorAccepted(false);
        Intent intent = new Intent(mFragActivityRef, LandingPageActivity.class);
        if (getIntent().hasExtra("WHATS_NEW_KEY")) {
          intent.putExtra("WHATS_NEW_KEY",
              getIntent().getStringExtra("WHATS_NEW_KEY")
          );
        }
        // mResult was assigned in processResult before this dialog was shown (0 on this path), so
        // unboxing it here does not meet null.
        setResult(mResult.intValue());
        startActivity(intent);
        finish();
      } else {
        dialog.dismiss();
        // recreate rebuilds the activity, so onCreate reloads the layout and presents the MOTOR
        // agreement again.
        recreate();
      }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void editTextContentsToPassBack(String text) {

    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Run the super indicating potential previous state
    super.onCreate(savedInstanceState);
    // Held so the anonymous listener can build intents with this activity as context.
    mFragActivityRef = this;
    // Store used to record whether the MOTOR EULA was accepted
    mStore = SharedPreferencesStore.getStore(this);

    // Make sure that this activity is still valid
    if (!super.isFinishing()) {
      setContentView(R.layout.activity_license_agreement_motor);
      MotorFragment motorFragment = (MotorFragment) getSupportFragmentManager().findFragmentById(R.id.fragMOTOR);
      // Registers this activity so the fragment's result reaches processResult.
      motorFragment.addHandler(this);
    }
  }

  @Override
  public void processResult(AsyncTaskProvider<Integer> source, Integer result) {
    // Saved before branching so the dialog listener can pass it to setResult later.
    this.mResult = result;

    // Any result other than 1 or 0 leaves the activity open with no action.
    if (result.intValue() == 1) {
      //Launch -- proceed into the App
      Intent intent = new Intent(this, LandingPageActivity.class);

      if (getIntent().hasExtra("WHATS_NEW_KEY")) {
        intent.putExtra("WHATS_NEW_KEY",
            getIntent().getStringExtra("WHATS_NEW_KEY")
        );
      }
      setResult(result.intValue());
      startActivity(intent);
      finish();
    } else if (result.intValue() == 0) {
      //Declined -- ask the user to confirm declining the MOTOR EULA
      showAcceptDeclineDialogWithOptEditTextAndCustomButtons(idToString(R.string.SID_MSG_CONFIRM_MOTOR_EULA_DECLINE),
          idToString(R.string.SID_TITLE_CONFIRM_MOTOR_EULA_DECLINE),
          "empty",
          idToString(R.string.SID_BTN_CONFIRM_MOTOR_EULA_DECLINE),
          idToString(R.string.SID_BTN_CANCEL_MOTOR_EULA_DECLINE),
          "MotorDialogEULA",
          mMOTOREulaDialogListener,
          true);
    }
  }

  private String idToString(int identifier) {
    return getResources().getString(identifier);
  }
}
