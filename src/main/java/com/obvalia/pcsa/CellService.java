/*
 * A started service that publishes itself in a static field, registers a connectivity receiver
 * and, on create, checks whether the device admin must be requested. On each connectivity
 * broadcast with internet available, it asks BackupRequestManager to synchronize. The static flags
 * are shared with CellActivity and the task threads: installing suppresses a new admin prompt
 * while one is outstanding, and receiverFlag records whether destroyService must unregister.
 */
package com.obvalia.pcsa;

import android.app.IActivityManager;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.obvalia.pcsa.utils.LogCell;

import java.lang.reflect.Method;

/**
 * The background service: applies the user configuration's policy and asks for a configuration
 * sync when connectivity returns.
 */
public class CellService extends Service {

    private static final String LOG_TAG = CellService.class.getSimpleName();

    /** The running instance, or null. */
    public static CellService service = null;
    public static boolean serviceFlag = false;
    public static boolean receiverFlag = false;
    public static boolean installing = false;
    public static boolean mAllowedUninstall = false;
    public static boolean mPasswordAccepted = false;
    public static int blockingMode = 0;
    public static int policyLoops = 0;
    /** The parameter count of the platform's IActivityManager.moveTaskToFront. */
    public static int MoveTaskCount = 0;
    public static final int UPDATE_FREQUENCY = 10;

    /** The device admin receiver. */
    public ComponentName demoDeviceAdmin;

    /**
     * Runs on the main thread for every connectivity change, losses included; the internet check
     * filters those out, so a sync is requested only when a connection exists.
     */
    private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Container container = Container.getInstance();
            if (container.getCommunicationManager().isInternetAvailable()) {
                container.getBackupRequestManager().synchronizeRequest();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
        demoDeviceAdmin = new ComponentName(this, CellAdminReceiver.class);
        // Reflection reads the parameter count of moveTaskToFront on this platform's
        // IActivityManager. If no method has that name, the count stays 0; if there are overloads,
        // the last one iterated sets it.
        for (Method method : IActivityManager.class.getMethods()) {
            if (method.getName().equals("moveTaskToFront")) {
                MoveTaskCount = method.getParameterTypes().length;
            }
        }
        registerBroadcasts();
        DoPolicyNow();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference stops callers from reaching a destroyed service.
        service = null;
        super.onDestroy();
    }

    public void registerBroadcasts() {
        registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiverFlag = true;
    }

    public void destroyService() {
        // The flag guard keeps a second call from unregistering again, which would make
        // unregisterReceiver throw IllegalArgumentException.
        if (receiverFlag) {
            unregisterReceiver(mConnectivityReceiver);
            receiverFlag = false;
        }
        stopSelf();
    }

    /**
     * When the configuration forbids removal and the device admin is not active, CellActivity
     * opens the admin prompt.
     */
    public void DoPolicyNow() {
        mAllowedUninstall = Container.getInstance().getUserConfigManager().isAllowedUninstall();
        DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        if (!mAllowedUninstall && !dpm.isAdminActive(demoDeviceAdmin) && !installing) {
            LogCell.DebugMessage(LOG_TAG, "device admin needed");
            CellActivity.sendMessage(CellActivity.EVENT_START_RESUME_ADMIN);
        }
    }
}
