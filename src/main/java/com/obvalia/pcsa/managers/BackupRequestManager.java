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
        Intent BackupIntent = new Intent(context, BackupRequestService.class);
        BackupIntent.putExtra("BackupRequestService.eventType", 2);
        BackupIntent.putExtra("BackupRequestService.phoneNumber", phone);
        context.startService(BackupIntent);
    }

    public void synchronizeRequest() {
        Intent BackupInternetAvailableIntent = new Intent(context, BackupRequestService.class);
        BackupInternetAvailableIntent.putExtra("BackupRequestService.eventType", 1);
        context.startService(BackupInternetAvailableIntent);
    }

    public void registerForGCM(String phone) {
        Intent BackupIntent = new Intent(context, BackupRequestService.class);
        BackupIntent.putExtra("BackupRequestService.eventType", 3);
        BackupIntent.putExtra("BackupRequestService.phoneNumber", phone);
        context.startService(BackupIntent);
    }
}
