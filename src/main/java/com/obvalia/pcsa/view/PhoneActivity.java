/*
 * Shows one of three dialogs over an otherwise empty activity, chosen by the string extra under
 * PHONE_ACTIVITY_EXTRA in the starting intent: the password check, the first password setup, or
 * the phone number prompt. Each dialog is shown through the support fragment manager under its own
 * DIALOG_TAG. The dialogs finish this activity themselves when they close.
 */
package com.obvalia.pcsa.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.obvalia.pcsa.utils.StringUtils;
import com.obvalia.pcsa.view.dialog.EnterPasswordDialog;
import com.obvalia.pcsa.view.dialog.EnterPhoneDialog;
import com.obvalia.pcsa.view.dialog.InitPasswordDialog;

public class PhoneActivity extends FragmentActivity {

    /**
     * Key of the string extra that onCreate reads to pick a dialog; its value is compared with the
     * SHOW_ACTION constants below.
     */
    public static final String PHONE_ACTIVITY_EXTRA = "action";
    public static final String PHONE_ACTIVITY_NAME = "com.obvalia.pcsa.view.PhoneActivity";
    public static final String PHONE_ACTIVITY_SHOW_ACTION1=  "com.obvalia.pcsa.SHOW_ACTION1";
    public static final String PHONE_ACTIVITY_SHOW_ACTION2 = "com.obvalia.pcsa.SHOW_ACTION2";
    private static final String LOG_TAG = PhoneActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated after a rotation: the fragment manager has restored the dialog.
            return;
        }
        final Intent startingIntent = getIntent();
        final String action = startingIntent.getStringExtra(PHONE_ACTIVITY_EXTRA);
        // A missing or empty extra fails both tests, so null, empty and unknown values all fall
        // through to the phone prompt. The second test needs no null check because equals is
        // called on the constant.
        if (StringUtils.isNotEmpty(action) && action.equals(PHONE_ACTIVITY_SHOW_ACTION1)) {
            showEnterPasswordDialog();
        } else if (PHONE_ACTIVITY_SHOW_ACTION2.equals(action)) {
            showInitPasswordDialog();
        } else {
            showEnterPhoneDialog();
        }

    }

    private void showEnterPhoneDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment alertDialog = new EnterPhoneDialog();
        alertDialog.show(fm, EnterPhoneDialog.DIALOG_TAG);
    }

    private void showInitPasswordDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        final DialogFragment alertDialog = new InitPasswordDialog();
        alertDialog.show(fm, InitPasswordDialog.DIALOG_TAG);
    }

    private void showEnterPasswordDialog() {
        final FragmentManager fm = getSupportFragmentManager();
        final EnterPasswordDialog alertDialog = new EnterPasswordDialog();
        alertDialog.show(fm, EnterPasswordDialog.DIALOG_TAG);
    }


}
