/*
 * Persists the app's settings in two places: strings, numbers and flags go to a private
 * SharedPreferences file with synchronous commits, while password timestamps go to FileUtils pass
 * files on external storage. Several strings are mirrored in fields. Setters update the field
 * before committing, and getters fill a null field from preferences. One instance is created
 * lazily and shared.
 */
package com.obvalia.pcsa.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvalia.pcsa.utils.FileUtils;

public class SharedPreferencesManager {

    private static final String PREFS_NAME = "cell_control_preffs";

    private static final String LIST_KEY = "listKey";
    private static final String PHONE_KEY = "phoneKey";
    private static final String LAST_PASS_TIME_STAMP = "lpTimeStampKey";
    private static final String CHEAT_REMOVAL_TIME_STAMP = "cheatRemovalTimeStamp";
    private static final String PARENT_EMAIL_KEY = "parentEmailKey";
    private static final String PARENT_HASH_KEY = "parentHashKey";
    private static final String FIRST_INIT_KEY = "firstInitKey";
    /**
     * Name of the pass file that holds the last-password timestamp, as opposed to the per-password
     * files named by the key given to setPhonePass.
     */
    private static final String LAST_PASS_TIME_STAMP_FILENAME = "4dj2a27d";
    private static final String APP_VERSION_KEY = "applicationVersion";
    private static final String GCM_REG_ID_KEY = "gcmRegId";
    private static final String NEED_UPDATE_CONFIG_KEY = "updateConfigKey";

    private static volatile SharedPreferencesManager mInstance;

    /**
     * In-memory mirrors of stored strings. Null means not loaded or not stored, so while the
     * stored value stays null, each getter call reads preferences again.
     */
    private String mUserConfigStr;
    private String mPhoneNumber;
    private String mParentEmail;
    private String mParentHash;
    private final SharedPreferences mPreffs;

    /**
     * Only the user config and phone number are loaded eagerly; parent email and hash wait for
     * their getters.
     */
    private SharedPreferencesManager(Context context) {
        mPreffs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        mUserConfigStr = mPreffs.getString(LIST_KEY, null);
        mPhoneNumber = mPreffs.getString(PHONE_KEY, null);
    }

    public static SharedPreferencesManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SharedPreferencesManager.class) {
                if (mInstance == null) {
                    mInstance = new SharedPreferencesManager(context);
                }
            }
        } 
        return mInstance;
    }

    /**
     * commit() writes synchronously and blocks the caller until the file is written. The
     * synchronized setter changes the field and the stored value together.
     */
    public synchronized void setUserConfig(String userConfig) {
        mUserConfigStr = userConfig;
        mPreffs.edit().putString(LIST_KEY, userConfig).commit();
    }

    public String getUserConfig() {
        if (mUserConfigStr == null) {
            mUserConfigStr = mPreffs.getString(LIST_KEY, null);
        }
        return mUserConfigStr;
    }

    public synchronized void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        mPreffs.edit().putString(PHONE_KEY, phoneNumber).commit();
    }

    public String getPhoneNumber() {
        if (mPhoneNumber == null) {
            mPhoneNumber = mPreffs.getString(PHONE_KEY, null);
        }
        return mPhoneNumber;
    }

    /**
     * Writes a file named by key holding the time, then records the same time as the last password
     * timestamp, so both files end with equal values.
     */
    public synchronized void setPhonePass(String key, long time) {
        FileUtils.savePassFileToExternalStorage(key, time, false);
        setLastPassTimeStamp(time);
    }

    public long getPhonePassTimeStamp(String key) {
        return FileUtils.getTimeFromPassFileInExternalStorage(key);
    }

    public synchronized void setLastPassTimeStamp(long time) {
        FileUtils.savePassFileToExternalStorage(LAST_PASS_TIME_STAMP_FILENAME, time, true);
    }

    public long getLastPassTimeStamp() {
        return FileUtils.getTimeFromPassFileInExternalStorage(LAST_PASS_TIME_STAMP_FILENAME);
    }

    public synchronized void setParentEmail(String parentEmail) {
        mParentEmail = parentEmail;
        mPreffs.edit().putString(PARENT_EMAIL_KEY, parentEmail).commit();
    }

    public String getParentEmail() {
        if (mParentEmail == null) {
            mParentEmail = mPreffs.getString(PARENT_EMAIL_KEY, null);
        }
        return mParentEmail;
    }

    /**
     * Stores a time rather than a boolean. getFirstInitFlag returns 0 when nothing was stored, so
     * 0 stands for never set.
     */
    public synchronized void setFirstInitFlag(long time) {
        mPreffs.edit().putLong(FIRST_INIT_KEY, time).commit();
    }
    
    public long getFirstInitFlag() {
        return mPreffs.getLong(FIRST_INIT_KEY, 0);
    }

    public synchronized void setParentHash(String parentHash) {
        mParentHash = parentHash;
        mPreffs.edit().putString(PARENT_HASH_KEY, parentHash).commit();
    }

    public String getParentHash() {
        if (mParentHash == null) {
            mParentHash = mPreffs.getString(PARENT_HASH_KEY, null);
        }
        return mParentHash;
    }

    /**
     * Unlike the cached strings, app version, GCM id and the update flag are read straight from
     * preferences on every call. The defaults are 0, null and false.
     */
    public int getAppRegVersion() {
        return mPreffs.getInt(APP_VERSION_KEY, 0);
    }

    public void setAppRegVersion(int appVersion) {
        mPreffs.edit().putInt(APP_VERSION_KEY, appVersion).commit();
    }

    public String getGCMRegId() {
        return mPreffs.getString(GCM_REG_ID_KEY, null);
    }
    
    public void setGCMRegId(String gCMRegId) {
        mPreffs.edit().putString(GCM_REG_ID_KEY, gCMRegId).commit();
    }

    public void setConfigNeedUpdate(boolean needUpdateConfig) {
        mPreffs.edit().putBoolean(NEED_UPDATE_CONFIG_KEY, needUpdateConfig).commit();
    }

    public boolean isConfigNeedUpdate() {
        return mPreffs.getBoolean(NEED_UPDATE_CONFIG_KEY, false);
    }

    public void setCheatRemovalTimeStamp(long time) {
        mPreffs.edit().putLong(CHEAT_REMOVAL_TIME_STAMP, time).commit();
    }

    /**
     * Returns 0 when no removal time has been stored.
     */
    public long getCheatRemovalTimeStamp() {
        return mPreffs.getLong(CHEAT_REMOVAL_TIME_STAMP, 0);
    }
}
