/*
 * Asks for the parent password and records the result in the static CellService.mPasswordAccepted
 * flag, as decided by checkUserHash. The fragment can be destroyed by a correct password, by No,
 * or by a pause. In each case it opens a settings screen, sends the user to the home screen unless
 * the flag is set, and finishes the host activity. The flag must be written in onClick before
 * dismiss, because onDestroy reads it.
 */
package com.obvalia.pcsa.view.dialog;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obvalia.pcsa.CellService;
import com.obvalia.pcsa.Container;
import com.obvalia.pcsa.R;
import com.obvalia.pcsa.managers.UserConfigurationManager;
import com.obvalia.pcsa.utils.LogCell;

public class EnterPasswordDialog extends DialogFragment implements OnClickListener {

    private static final String LOG_TAG = EnterPasswordDialog.class.getSimpleName();
    public static final String DIALOG_TAG = "EnterPasswordDialogTag";
    private EditText mEditPassword;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.dialog_enter_password, container);
        mEditPassword = (EditText) view.findViewById(R.id.editPassword);
        mEditPassword.requestFocus();

        view.findViewById(R.id.btnYes).setOnClickListener(this);
        view.findViewById(R.id.btnNo).setOnClickListener(this);

        // getDialog() returns null unless the fragment is shown as a dialog, so this relies on
        // show(), as PhoneActivity uses; touches outside the window do not cancel it.
        final Dialog dialog = getDialog();
        dialog.setTitle(R.string.app_name);
        dialog.setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        final Context context = Container.getInstance().getContext();

        // Up to API 10 the general settings screen opens. Newer versions open the device
        // administrator list by explicit component, which the concatenation below makes
        // com.android.settings.Settings$DeviceAdminSettingsActivity.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            Intent settingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Container.getInstance().getContext().startActivity(settingsIntent);
        } else {

            Intent adminIntent = new Intent();
            String settingsPackage = "com.android.settings";
            String settingsClass = ".Settings$DeviceAdminSettingsActivity";
            adminIntent
                    .setComponent(new ComponentName(settingsPackage, settingsPackage + settingsClass));
            adminIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(adminIntent);
        }

        // This is checked after the settings launch, so when the password was wrong or never
        // entered, the home screen is the last activity started.
        if (!CellService.mPasswordAccepted) {
            //Return to Android Home Screen
            final Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(startMain);
        }

        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogCell.DebugMessage(LOG_TAG + "onPause");

        // Any pause, such as the user switching away, closes the dialog and its activity, which
        // leads into the onDestroy steps above.
        dismiss();
        getActivity().finish();
    }


    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnYes:
                // The password counts as accepted only when checkUserHash returns
                // PASSWORD_TIME_VALID. Any other result is treated as wrong and leaves the dialog
                // open with an error on the field.
                CellService.mPasswordAccepted = UserConfigurationManager.checkUserHash(mEditPassword.getText().toString()) == UserConfigurationManager.PASSWORD_TIME_VALID;

                if (!CellService.mPasswordAccepted) {
                    mEditPassword.setError(getString(R.string.error_parent_password_incorrect));
                    mEditPassword.requestFocus();
                } else {
                    Toast.makeText(getActivity(), R.string.parent_password_correct, Toast.LENGTH_LONG).show();
                    dismiss();
                    getActivity().finish();
                }

                break;

            case R.id.btnNo:
                dismiss();
                getActivity().finish();
                break;
        }
    }

}
