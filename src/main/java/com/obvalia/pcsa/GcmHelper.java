/*
 * Wraps Play Services availability and the GCM registration state kept in
 * SharedPreferencesManager. registerForGCMIfNeeded only queues work through BackupRequestManager.
 * The blocking register call is reached on that background path, through BackupRequestService
 * event 3, because it performs network I/O.
 */
package com.obvalia.pcsa;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obvalia.pcsa.managers.SharedPreferencesManager;
import com.obvalia.pcsa.network.CommunicationManager;
import com.obvalia.pcsa.utils.LogCell;
import com.obvalia.pcsa.utils.StringUtils;

import java.io.IOException;

import org.json.JSONException;

/**
 * Play Services and the GCM registration of this installation.
 */
public class GcmHelper {

    private static final String LOG_TAG = GcmHelper.class.getSimpleName();

    private final Context mContext;
    private final String mSenderId;

    GcmHelper(Context context, String senderId) {
        mContext = context;
        mSenderId = senderId;
    }

    public boolean isPlayServicesAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(mContext) == ConnectionResult.SUCCESS;
    }

    /**
     * True when a registration id is saved for the current application version.
     */
    public boolean isRegisteredForGCM() {
        SharedPreferencesManager pm = Container.getInstance().getSharedPrefsManager();
        // Tying the id to versionCode forces a new registration after an app update: a saved
        // version 3, with the app now at 4, reads as unregistered.
        return StringUtils.isNotEmpty(pm.getGCMRegId()) && pm.getAppRegVersion() == getAppVersion();
    }

    public void registerForGCMIfNeeded(String phoneNumber) {
        if (isPlayServicesAvailable() && !isRegisteredForGCM()) {
            Container.getInstance().getBackupRequestManager().registerForGCM(phoneNumber);
        }
    }

    /**
     * Gets a registration id, saves it with the application version and sends it to the API.
     */
    public boolean register(String phoneNumber)
            throws IOException, JSONException, CommunicationManager.NoInternetException {
        String regId = GoogleCloudMessaging.getInstance(mContext).register(mSenderId);
        SharedPreferencesManager pm = Container.getInstance().getSharedPrefsManager();
        // The id and version are saved before the API call, so a send that throws or returns false
        // still leaves isRegisteredForGCM true.
        pm.setGCMRegId(regId);
        pm.setAppRegVersion(getAppVersion());
        return Container.getInstance().getCommunicationManager().registerGCMId(phoneNumber, regId);
    }

    private int getAppVersion() {
        try {
            // versionCode comes from the package manager; the 0 fallback is used only if the app's
            // own package is not found.
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogCell.LogException(LOG_TAG, e);
            return 0;
        }
    }
}
