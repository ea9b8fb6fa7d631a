/*
 * Collects the phone number, parent email and parent password during first setup and saves them to
 * shared preferences. saveUserData runs the three validate-and-save steps in order and stops at
 * the first one that fails. The dialog closes and finishes the activity only when all three
 * succeed. The password is stored only as a random salt plus a hash computed over the phone, email
 * and password together, so all three fields feed the stored value.
 */
package com.obvalia.pcsa.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.obvalia.pcsa.Container;
import com.obvalia.pcsa.R;
import com.obvalia.pcsa.utils.LogCell;
import com.obvalia.pcsa.utils.StringUtils;

import java.security.SecureRandom;

import org.apache.commons.codec.binary.Hex;

public class InitPasswordDialog extends DialogFragment implements OnClickListener {

    private static final String LOG_TAG = InitPasswordDialog.class.getSimpleName();
    public static final String DIALOG_TAG = "InitPasswordDialogTag";
    private EditText mEditPhone;
    private EditText mEditEmail;
    private EditText mEditPassword;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the dialog sets the returned view as its content.
        final View view = inflater.inflate(R.layout.dialog_init_password, null);
        mEditPhone = (EditText) view.findViewById(R.id.editNumber);
        mEditPhone.requestFocus();
        // Input is limited to 10 characters, matching the exact length validateAndSavePhone
        // requires.
        mEditPhone.setFilters(new InputFilter[]{StringUtils.filterPhone, new InputFilter.LengthFilter(10)});

        mEditEmail = (EditText) view.findViewById(R.id.editEmail);
        mEditPassword = (EditText) view.findViewById(R.id.editPassword);

        view.findViewById(R.id.btnYes).setOnClickListener(this);
        view.findViewById(R.id.btnNo).setOnClickListener(this);

        // getDialog() is null unless the fragment is shown with show(), as PhoneActivity does.
        final Dialog dialog = getDialog();
        dialog.setTitle(R.string.app_name);
        dialog.setCanceledOnTouchOutside(false);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // On a rotation the activity is recreated and restores the dialog, so it is not finished.
        if (!getActivity().isChangingConfigurations()) {
            getActivity().finish();
        }
    }

    /**
     * Shows a reminder toast only; nothing here dismisses the dialog.
     */
    public void onBackPressed() {
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.enter_phone_number_please),
                Toast.LENGTH_SHORT).show();
    }


    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnYes:

                // On failure the dialog stays open, with the error on the first invalid field.
                if (saveUserData()) {
                    Toast.makeText(getActivity().getApplicationContext(), getString(R.string.phone_number) + " " + mEditPhone.getText().toString(), Toast.LENGTH_LONG).show();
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

    private boolean saveUserData() {

        // The && chain short-circuits. With a valid phone and a bad email, the phone is already
        // saved and GCM work may be queued, but no hash is computed.
        return validateAndSavePhone() && validateAndSaveEmail() && validateAndSaveHash();
    }

    private boolean validateAndSavePhone() {

        boolean result = false;

        final String phoneNumber = mEditPhone.getText().toString();
        if (phoneNumber.length() == 10) {
            final Container container = Container.getInstance();
            container.getSharedPrefsManager().setPhoneNumber(mEditPhone.getText().toString());

            // Registration work runs on the container's executor only when Play Services is
            // available and registration has not happened. updateUserConfig and registerForGCM
            // share one try, so a throw in the first skips the second and is only logged.
            if (container.getGcmHelper().isPlayServicesAvailable() && !container.getGcmHelper().isRegisteredForGCM()) {
                container.getExecutor().execute(new Runnable() {
                    @Override public void run() {
                        try {
                            container.getBackupRequestManager().updateUserConfig(phoneNumber);
                            container.getBackupRequestManager().registerForGCM(phoneNumber);
                        } catch (Exception e) {
                            LogCell.DebugMessage(LOG_TAG + "Could not register for gcm " + e.getMessage());
                        }
                    }
                });
            }

            result = true;
        } else {
            mEditPhone.setError(getString(R.string.error_enter_phone_number_message));
            mEditPhone.requestFocus();
        }

        return result;
    }

    private boolean validateAndSaveEmail() {

        boolean result = false;

        final String email = mEditEmail.getText().toString();

        if (StringUtils.isValidEmail(email)) {
            Container.getInstance().getSharedPrefsManager().setParentEmail(email);
            result = true;
        } else {
            mEditEmail.setError(getString(R.string.error_enter_email_message));
            mEditEmail.requestFocus();
        }

        return result;
    }

    private boolean validateAndSaveHash() {
        boolean result = false;

        final String password = mEditPassword.getText().toString();

        // At least 5 characters are needed: "abcd" is rejected with a field error, while "abcde"
        // goes on to hashing.
        if (!StringUtils.isEmpty(password) && password.length() >= 5) {
            final byte[] salt = new byte[16];
            // A fresh 16-byte salt is made on each save; hex-encoded, it becomes the 32 characters
            // before the colon.
            new SecureRandom().nextBytes(salt);
            // The input is phone, email and password joined with no separator, so changing any of
            // the three changes the stored hash.
            final String hash = StringUtils.getHashPBKDF2(mEditPhone.getText().toString() + mEditEmail.getText().toString() + password, salt);
            // A hash that is empty or not exactly 32 characters makes this return false without
            // setting any field error.
            if (StringUtils.isNotEmpty(hash) && hash.length() == 32) {
                // Stored as the salt and the hash in hex, joined by ':'.
                Container.getInstance().getSharedPrefsManager().setParentHash(new String(Hex.encodeHex(salt)) + ":" + hash);
                result = true;
            }
        } else {
            mEditPassword.setError(getString(R.string.error_enter_password_message));
            mEditPassword.requestFocus();
        }

        return result;
    }

}
