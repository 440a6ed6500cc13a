package com.belralix.uscan.control.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The target of the connection activity notification: opening it brings the app's task, with the
 * screen that runs the task, back to the front, and this activity leaves at once.
 */
public class NotificationLaunchActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        finish();
    }
}
