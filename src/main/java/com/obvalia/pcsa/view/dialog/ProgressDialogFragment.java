/*
 * Wraps a ProgressDialog in a fragment whose message is carried in its arguments, and exposes
 * PROGRESS_DIALOG_TAG as a tag for callers to show it under.
 */
package com.obvalia.pcsa.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {

    public static final String PROGRESS_DIALOG_TAG = "ProgressDialogTag";
    private static final String MESSAGE_KEY = "message_key";


    public static ProgressDialogFragment newInstance(final String message) {
        final ProgressDialogFragment progressdialog = new ProgressDialogFragment();
        final Bundle args = new Bundle();
        args.putString(MESSAGE_KEY, message);
        progressdialog.setArguments(args);

        return progressdialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // No style or progress value is set, so the ProgressDialog's default spinner style is
        // used, with the message passed to newInstance.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getArguments().getString(MESSAGE_KEY));

        return progressDialog;
    }
}
