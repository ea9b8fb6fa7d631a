/*
 * Turns three kinds of requests into start-service intents for BackupRequestService, each tagged
 * with an integer under the BackupRequestService.eventType extra, plus a phone number extra where
 * needed. One lazily created instance keeps the Context that builds and starts every intent.
 */
package com.obvalia.pcsa.managers;

import android.content.Context;
import android.content.Intent;

import com.obvalia.pcsa.services.BackupRequestService;

public class BackupRequestManager {

    private static volatile BackupRequestManager instance;

    private final Context context;

    private BackupRequestManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field creates exactly one instance. The Context from
     * the first call is kept, and later arguments are ignored.
     */
    public static BackupRequestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BackupRequestManager.class) {
                if (instance == null) {
                    instance = new BackupRequestManager(context);
                }
            }
        } 
        return instance;
    }

    public void updateUserConfig(String phone) {
        Intent backupIntent = new Intent(context, BackupRequestService.class);
        backupIntent.putExtra("BackupRequestService.eventType", 2);
        backupIntent.putExtra("BackupRequestService.phoneNumber", phone);
        context.startService(backupIntent);
    }

    public void synchronizeRequest() {
        Intent backupInternetAvailableIntent = new Intent(context, BackupRequestService.class);
        backupInternetAvailableIntent.putExtra("BackupRequestService.eventType", 1);
        context.startService(backupInternetAvailableIntent);
    }

    /**
     * Builds the same intent as updateUserConfig except for the event type value, so that integer
     * is all that tells the two requests apart.
     */
    public void registerForGCM(String phone) {
        Intent backupIntent = new Intent(context, BackupRequestService.class);
        backupIntent.putExtra("BackupRequestService.eventType", 3);
        backupIntent.putExtra("BackupRequestService.phoneNumber", phone);
        context.startService(backupIntent);
    }
}
