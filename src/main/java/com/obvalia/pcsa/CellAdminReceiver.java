/*
 * Answers the platform's request to disable the device admin. It starts CellActivity in a new
 * task, carrying the PhoneActivity extra, and then returns the confirmation text the platform
 * shows to the user.
 */
package com.obvalia.pcsa;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvalia.pcsa.view.PhoneActivity;

/**
 * The device admin: a request to disable it opens the parent's password.
 */
public class CellAdminReceiver extends DeviceAdminReceiver {

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        Intent passwordIntent = new Intent(context, CellActivity.class);
        passwordIntent.setAction(CellActivity.CELL_ACTIVITY_START_ACTION);
        passwordIntent.putExtra(PhoneActivity.PHONE_ACTIVITY_EXTRA, PhoneActivity.PHONE_ACTIVITY_SHOW_ACTION1);
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
        passwordIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(passwordIntent);
        return context.getString(R.string.disable_confirm);
    }
}
