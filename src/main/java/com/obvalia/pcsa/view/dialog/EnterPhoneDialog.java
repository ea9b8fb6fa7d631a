/*
 * Prompts for a 10-character phone number, prefilled from shared preferences, and saves it along
 * with a first-init time stamp. A TextWatcher keeps the submit button enabled only at exactly 10
 * characters. Both the button and the keyboard's Done action go through validateAndSavePhone.
 * After a valid save, a background task on the container's executor updates the user configuration
 * and registers for GCM, but only when Play Services is available and registration has not
 * happened yet.
 */
package com.obvalia.pcsa.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.obvalia.pcsa.Container;
import com.obvalia.pcsa.R;
import com.obvalia.pcsa.utils.LogCell;
import com.obvalia.pcsa.utils.StringUtils;

import java.util.Calendar;

public class EnterPhoneDialog extends DialogFragment {

    private static final String LOG_TAG = EnterPhoneDialog.class.getSimpleName();
    public static final String DIALOG_TAG = "EnterPhoneDialogTag";

    private Button mSubmitButton;
    private EditText mPhoneEditText;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_enter_phone, container);
        final Dialog dialog;

        mPhoneEditText = (EditText) view.findViewById(R.id.phone_input);
        mPhoneEditText.requestFocus();
        mSubmitButton = (Button) view.findViewById(R.id.submit);
        mPhoneEditText.setOnEditorActionListener(onEditActionlistener);
        // The watcher is added before setText so the prefilled number also runs afterTextChanged,
        // which enables submit when it already has 10 characters.
        mPhoneEditText.addTextChangedListener(textWatcher);
        mPhoneEditText.setText(Container.getInstance().getSharedPrefsManager().getPhoneNumber());
        // The filters are set after the prefill, so they only limit what is typed from here on,
        // capping input at 10 characters.
        mPhoneEditText.setFilters(new InputFilter[]{StringUtils.filterPhone, new InputFilter.LengthFilter(10)});

        mSubmitButton.setOnClickListener(onClickListener);

        dialog = getDialog();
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


    private final TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            // For example, 9 characters leaves submit disabled and 10 enables it; the length
            // filter keeps the count from going past 10.
            mSubmitButton.setEnabled(s.length() == 10);

        }
    };


    private final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.submit:
                    validateAndSavePhone();
                    break;
                default:
                    break;
            }

            // This runs after any click, so the dialog and activity close whether or not
            // validateAndSavePhone saved the number.
            dismiss();
            getActivity().finish();
        }
    };


    private final OnEditorActionListener onEditActionlistener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

            switch (id) {
                case EditorInfo.IME_ACTION_DONE:
                    validateAndSavePhone();
                    break;
                default:
                    break;
            }

            // Returning true marks every editor action as handled. Done therefore validates but,
            // unlike the button, leaves the dialog open.
            return true;
        }
    };

    private void validateAndSavePhone() {
        final String phoneNumber = mPhoneEditText.getText().toString();
        if (phoneNumber.length() == 10) {
            final Container container = Container.getInstance();
            // Stores the current time in epoch milliseconds as the first-init value, before the
            // number itself is saved.
            container.getSharedPrefsManager().setFirstInitFlag(Calendar.getInstance().getTime().getTime());
            container.getSharedPrefsManager().setPhoneNumber(phoneNumber);
            Toast.makeText(Container.getInstance().getContext(), getString(R.string.phone_number) + " " + phoneNumber, Toast.LENGTH_LONG).show();

            if (container.getGcmHelper().isPlayServicesAvailable() && !container.getGcmHelper().isRegisteredForGCM()) {
                container.getExecutor().execute(new Runnable() {
                    @Override public void run() {
                        // Both calls share one try, so registerForGCM is skipped when
                        // updateUserConfig throws; the failure is only logged.
                        try {
                            container.getBackupRequestManager().updateUserConfig(phoneNumber);
                            container.getBackupRequestManager().registerForGCM(phoneNumber);
                        } catch (Exception e) {
                            LogCell.DebugMessage(LOG_TAG + "Could not register for gcm " + e.getMessage());
                        }
                    }
                });
            }
        } else {
            mPhoneEditText.setError(getString(R.string.error_enter_phone_number_message));
            mPhoneEditText.requestFocus();
        }
    }

    /**
     * Shows a reminder toast and does nothing else; the dialog stays open.
     */
    public void onBackPressed() {
        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.enter_phone_number_please),
                Toast.LENGTH_SHORT).show();
    }


}
