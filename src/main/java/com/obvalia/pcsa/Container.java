/*
 * A lazily created process-wide singleton. CellApplication calls init with the application
 * context, and every getter afterwards builds or looks up its object against that context, so
 * getters called before init hand managers a null context. The CarKey failover and the GCM helper
 * both read one Properties object, loaded once from the assets. A single-thread executor and a
 * main-looper handler are shared by all callers, for background work and for posting back to the
 * UI thread.
 */
package com.obvalia.pcsa;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvalia.pcsa.managers.BackupRequestManager;
import com.obvalia.pcsa.managers.SharedPreferencesManager;
import com.obvalia.pcsa.managers.UserConfigurationManager;
import com.obvalia.pcsa.network.CarKeyApiFailover;
import com.obvalia.pcsa.network.CarKeyApiManager;
import com.obvalia.pcsa.network.CommunicationManager;
import com.obvalia.pcsa.utils.LogCell;
import com.obvalia.pcsa.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands out the application's context, managers and helpers. CellApplication gives it the
 * context at start.
 */
public class Container {

    private static final String LOG_TAG = Container.class.getSimpleName();
    /** The CarKey API settings, shipped in the assets. */
    private static final String API_SETTINGS_FILE = "carkey_api.properties";

    /**
     * volatile is what makes the double-checked locking in getInstance correct: without it,
     * another thread could see a reference to a partly constructed Container.
     */
    private static volatile Container instance;

    private Context mContext;
    private Properties mApiSettings;
    private CarKeyApiFailover mCarKeyApiFailover;
    private GcmHelper mGcmHelper;
    private ApplicationsHelper mApplicationsHelper;
    /**
     * With a single thread, submitted tasks run one at a time, in submission order.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static Container getInstance() {
        if (instance == null) {
            synchronized (Container.class) {
                if (instance == null) {
                    instance = new Container();
                }
            }
        }
        return instance;
    }

    void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public SharedPreferencesManager getSharedPrefsManager() {
        return SharedPreferencesManager.getInstance(mContext);
    }

    public UserConfigurationManager getUserConfigManager() {
        return UserConfigurationManager.getInstance();
    }

    public BackupRequestManager getBackupRequestManager() {
        return BackupRequestManager.getInstance(mContext);
    }

    public CommunicationManager getCommunicationManager() {
        return CommunicationManager.getInstance(mContext);
    }

    /**
     * The primary host first, then each slave host, all signed with the settings' key.
     */
    public synchronized CarKeyApiFailover getCarKeyApiFailover() {
        if (mCarKeyApiFailover == null) {
            Properties settings = getApiSettings();
            String key = settings.getProperty("key");
            List<CarKeyApiManager> slaves = new ArrayList<CarKeyApiManager>();
            // slave_hosts is a comma list in which blanks are allowed: " a , ,b" splits into three
            // pieces, the blank one is dropped after trim, and managers for a and b are kept in
            // that order. A missing property gives an empty list.
            for (String host : settings.getProperty("slave_hosts", "").split(",")) {
                if (StringUtils.isNotEmpty(host.trim())) {
                    slaves.add(new CarKeyApiManager(host.trim(), key));
                }
            }
            mCarKeyApiFailover = CarKeyApiFailover.getInstance(
                    new CarKeyApiManager(settings.getProperty("primary_host"), key), slaves);
        }
        return mCarKeyApiFailover;
    }

    public synchronized GcmHelper getGcmHelper() {
        if (mGcmHelper == null) {
            // The sender id comes from the same asset settings; if the file failed to load, it is
            // null.
            mGcmHelper = new GcmHelper(mContext, getApiSettings().getProperty("gcm_sender_id"));
        }
        return mGcmHelper;
    }

    public synchronized ApplicationsHelper getApplicationsHelper() {
        if (mApplicationsHelper == null) {
            mApplicationsHelper = new ApplicationsHelper();
        }
        return mApplicationsHelper;
    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Shares the getters' monitor, so the file is loaded at most once. A failed load is logged and
     * leaves an empty Properties object cached, so every later read returns null or its default
     * and the asset is never retried.
     */
    private synchronized Properties getApiSettings() {
        if (mApiSettings == null) {
            mApiSettings = new Properties();
            try (InputStream in = mContext.getAssets().open(API_SETTINGS_FILE)) {
                mApiSettings.load(in);
            } catch (IOException e) {
                LogCell.LogException(LOG_TAG, e);
            }
        }
        return mApiSettings;
    }
}
