/*
 * Builds a simple alert with a title, a message and an OK button, taking its text from the
 * fragment arguments that newInstance sets.
 */
package com.obvalia.pcsa.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class AlertDialogFragment extends DialogFragment {

    private static final String TITLE_KEY = "title_key";
    private static final String MESSAGE_KEY = "message_key";


    /**
     * The text goes into the arguments bundle rather than into fields, so the framework can
     * restore it when the fragment is recreated.
     */
    public static AlertDialogFragment newInstance(final String title, final String message) {
        final AlertDialogFragment alertDialog = new AlertDialogFragment();
        final Bundle args = new Bundle();
        args.putString(TITLE_KEY, title);
        args.putString(MESSAGE_KEY, message);
        alertDialog.setArguments(args);

        return alertDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setTitle(getArguments().getString(TITLE_KEY))
                .setMessage(getArguments().getString(MESSAGE_KEY))
                .setPositiveButton(getString(android.R.string.ok), null);

        return alertBuilder.create();
    }

}
