/*
 * An AsyncTask. onPreExecute shows a progress dialog on the main thread, and doInBackground sends
 * the first reason with the saved phone number on a worker thread. onPostExecute then dismisses
 * both the progress and exemption dialogs before showing one alert. I/O failures map to -2, and
 * any other exception, including calling with no reason at all, maps to -1.
 */
package com.obvalia.pcsa.tasks;

import android.os.AsyncTask;

import com.obvalia.pcsa.CellActivity;
import com.obvalia.pcsa.Container;
import com.obvalia.pcsa.R;
import com.obvalia.pcsa.utils.LogCell;

import java.io.IOException;

/**
 * Sends an exemption request with the reason it is given, then shows the answer.
 */
public class RequestExemptionTask extends AsyncTask<String, Void, Integer> {

    private static final String LOG_TAG = RequestExemptionTask.class.getSimpleName();
    /**
     * Kept apart from the API's 0 and 1 codes, so a network failure gets its own header and
     * message.
     */
    private static final int RESULT_NETWORK_ERROR = -2;

    private final CellActivity mActivity;

    public RequestExemptionTask(CellActivity activity) {
        mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        mActivity.showProgressDialog(mActivity.getString(R.string.progress_requesting_exemption));
    }

    @Override
    protected Integer doInBackground(String... reasons) {
        Container container = Container.getInstance();
        try {
            return container.getCommunicationManager().requestExemption(
                    container.getSharedPrefsManager().getPhoneNumber(), reasons[0]);
        } catch (IOException e) {
            LogCell.LogException(LOG_TAG, e);
            return RESULT_NETWORK_ERROR;
        } catch (Exception e) {
            LogCell.LogException(LOG_TAG, e);
            return -1;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        mActivity.dismissProgressDialog();
        mActivity.dismissExemptionDialog();
        int header = R.string.request_exemption;
        int message = R.string.dialog_message_excemption_request_failed;
        // 0 is success and 1 means no parent phone is configured. Every other value except -2,
        // including -1, keeps the default failure message under the request-exemption header.
        if (result == 0) {
            header = R.string.dialog_header_success;
            message = R.string.dialog_message_excemption_request_sent;
        } else if (result == 1) {
            message = R.string.dialog_message_excemption_parent_phone_not_configured;
        } else if (result == RESULT_NETWORK_ERROR) {
            header = R.string.dialog_header_network_error;
            message = R.string.dialog_message_network_error;
        }
        mActivity.showAlertDialog(mActivity.getString(header), mActivity.getString(message));
    }
}
