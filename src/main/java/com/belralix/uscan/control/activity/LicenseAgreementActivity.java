package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.EulaFragment;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;

/**
 * Hosts the EULA fragment. A result of 1 continues to the landing page; any result finishes this
 * activity.
 */
public class LicenseAgreementActivity extends UScanActivityBase implements
    AsyncTaskHandler<Integer> {
  private static final int EULA_FIRST = 0;
  private static final int MOTOR_SECOND = 1;

  private static int CURRENT_EULA = -1;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Run the super indicating potential previous state
    super.onCreate(savedInstanceState);

    // Make sure that this activity is still valid
    if (!super.isFinishing()) {
      setContentView(R.layout.activity_license_agreement);
      EulaFragment eulaFragment = (EulaFragment) getSupportFragmentManager().findFragmentById(R.id.fragEULA);
      eulaFragment.addHandler(this);
    }
  }

  @Override
  public void processResult(AsyncTaskProvider<Integer> source, Integer result) {
    // Any value other than 1 finishes without setting a result or opening the landing page.
    if (result.intValue() == 1) {
      //Create the intent, carry it forward, and start the new activity
      setResult(result.intValue());
      Intent intent = new Intent(this, LandingPageActivity.class);

      //Ensuring the "what's new" message is forwarded along if present
      if (getIntent().hasExtra("WHATS_NEW_KEY")) {
        intent.putExtra(
            "WHATS_NEW_KEY",
            getIntent().getStringExtra("WHATS_NEW_KEY")
        );
      }

      startActivity(intent);
    }
    finish();
  }
}
