/*
 * Holds two volatile permission flags and launches a generic map view. If no installed app can
 * handle that view, the exception is logged instead of thrown, so the calling activity keeps
 * running.
 */
package com.obvalia.pcsa;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obvalia.pcsa.utils.LogCell;

/**
 * Keeps which phone applications may be used while blocked, and opens the map application.
 */
public class ApplicationsHelper {

    private static final String LOG_TAG = ApplicationsHelper.class.getSimpleName();

    /**
     * volatile makes a write from any thread visible to later reads on other threads; both flags
     * start false until a setter runs.
     */
    private volatile boolean mCallersAllowed = false;
    private volatile boolean mDialersAllowed = false;

    public void setCallersAllowed(boolean allowed) {
        mCallersAllowed = allowed;
    }

    public void setDialersAllowed(boolean allowed) {
        mDialersAllowed = allowed;
    }

    public void startMapApplication(Activity activity) {
        try {
            // Any activity that handles geo URIs can take this intent; with none installed,
            // startActivity throws ActivityNotFoundException, which is caught below.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0")));
        } catch (ActivityNotFoundException e) {
            LogCell.LogException(LOG_TAG, e);
        }
    }
}
