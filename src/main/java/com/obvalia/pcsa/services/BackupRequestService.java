/*
 * An IntentService, so requests run one at a time on a worker thread, in arrival order, and the
 * service stops itself when its queue is empty. The event type and phone number come from intent
 * extras; an unknown or missing type (default 0) does nothing. Failures are logged and never
 * rethrown, so one bad request does not stop the next.
 */
package com.obvalia.pcsa.services;

import android.app.IntentService;
import android.content.Intent;

import com.obvalia.pcsa.Container;
import com.obvalia.pcsa.managers.SharedPreferencesManager;
import com.obvalia.pcsa.network.CommunicationManager;
import com.obvalia.pcsa.utils.LogCell;
import com.obvalia.pcsa.utils.StringUtils;

/**
 * Runs BackupRequestManager's requests: 1 synchronizes what is pending, 2 fetches the user
 * configuration, 3 registers for GCM.
 */
public class BackupRequestService extends IntentService {

    private static final String LOG_TAG = BackupRequestService.class.getSimpleName();

    public BackupRequestService() {
        super(LOG_TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Container container = Container.getInstance();
        String phoneNumber = intent.getStringExtra("BackupRequestService.phoneNumber");
        switch (intent.getIntExtra("BackupRequestService.eventType", 0)) {
            case 1:
                // Event 1 ignores the extra and uses the saved phone number. With no number saved,
                // nothing happens; the configuration is fetched only when an earlier attempt left
                // it marked.
                phoneNumber = container.getSharedPrefsManager().getPhoneNumber();
                if (StringUtils.isNotEmpty(phoneNumber)) {
                    if (container.getSharedPrefsManager().isConfigNeedUpdate()) {
                        updateUserConfig(phoneNumber);
                    }
                    // Runs even when no fetch was needed, so a sync also repairs a missing or
                    // stale GCM registration.
                    container.getGcmHelper().registerForGCMIfNeeded(phoneNumber);
                }
                break;
            case 2:
                updateUserConfig(phoneNumber);
                break;
            case 3:
                registerForGCM(phoneNumber);
                break;
            default:
                break;
        }
    }

    /**
     * Without internet, or on failure, the configuration is marked to update later.
     */
    private void updateUserConfig(String phoneNumber) {
        Container container = Container.getInstance();
        SharedPreferencesManager pm = container.getSharedPrefsManager();
        CommunicationManager communicationManager = container.getCommunicationManager();
        try {
            if (communicationManager.isInternetAvailable()) {
                // The false mark is reached only if both the fetch and the update return without
                // throwing; any exception falls through to marking true.
                container.getUserConfigManager().updateUserConfig(
                        communicationManager.getUserConfiguration(phoneNumber));
                pm.setConfigNeedUpdate(false);
                return;
            }
        } catch (Exception e) {
            LogCell.LogException(LOG_TAG, e);
        }
        pm.setConfigNeedUpdate(true);
    }

    private void registerForGCM(String phoneNumber) {
        try {
            Container.getInstance().getGcmHelper().register(phoneNumber);
        } catch (Exception e) {
            LogCell.LogException(LOG_TAG, e);
        }
    }
}
