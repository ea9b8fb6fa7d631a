/*
 * Holds the parsed user configuration and answers policy questions from it: whitelisted numbers,
 * serials to block, removal and autoreply flags. It is loaded from cached JSON at construction.
 * While it is missing, lookups ask BackupRequestManager, on the executor, to fetch it.
 * updateUserConfig then parses the delivered JSON, caches it, asks a running CellService to apply
 * it and notifies listeners on the Container handler. Static password checks rely on timestamps
 * kept by SharedPreferencesManager.
 */
package com.obvalia.pcsa.managers;

import com.obvalia.pcsa.CellService;
import com.obvalia.pcsa.Container;
import com.obvalia.pcsa.network.models.TCUSetting;
import com.obvalia.pcsa.network.models.UserConfiguration;
import com.obvalia.pcsa.network.models.WhiteNumber;
import com.obvalia.pcsa.network.parsers.UserConfigParser;
import com.obvalia.pcsa.utils.FileUtils;
import com.obvalia.pcsa.utils.LogCell;
import com.obvalia.pcsa.utils.StringUtils;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigurationManager {

    public static final int PASSWORD_TIME_NOT_VALID = 0;
    public static final int PASSWORD_TIME_VALID = 1;

    private final static String LOG_TAG = UserConfigurationManager.class.getSimpleName();

    public interface UserConfigurationUpdatedListener {
        void onConfigurationUpdated(UserConfiguration config);
    }

    private static volatile UserConfigurationManager instance;

    /**
     * Copy-on-write lets notifyListeners iterate while other threads add or remove listeners,
     * without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<UserConfigurationUpdatedListener> mUserConfigurationUpdatedListeners = new CopyOnWriteArrayList<UserConfigurationUpdatedListener>();

    /**
     * Volatile so that a configuration set by updateUserConfig on one thread is visible to readers
     * on others; null means none is loaded.
     */
    private volatile UserConfiguration mUserConfig;

    private UserConfigurationManager() {
        mUserConfig = getUserConfigFromCache();
    }

    public static UserConfigurationManager getInstance() {
        if (instance == null) {
            synchronized (UserConfigurationManager.class) {
                if (instance == null) {
                    instance = new UserConfigurationManager();
                }
            }
        }
        return instance;
    }

    public void addUCListener(UserConfigurationUpdatedListener listener) {
        mUserConfigurationUpdatedListeners.add(listener);
    }

    public void removeUCListener(UserConfigurationUpdatedListener listener) {
        mUserConfigurationUpdatedListeners.remove(listener);
    }

    /**
     * Callers get a copy, so changing it leaves the shared configuration alone. A null result
     * means a fetch was only requested, and the result arrives later through listeners.
     */
    public UserConfiguration getUserConfig() {
        getUserConfigIfNeeded();
        return mUserConfig != null ? mUserConfig.copy() : null;
    }

    /**
     * Valid only when the stored time lies in the past and less than 12 hours (43,200,000 ms) ago.
     * A future time, as addLastPasswordTimeout can set, gives a negative difference and reads as
     * not valid.
     */
    public static int checkLastPasswordTimeout() {
        SharedPreferencesManager pm = Container.getInstance().getSharedPrefsManager();
        long currDateTime = Calendar.getInstance().getTimeInMillis();
        long passwordTime = currDateTime - pm.getLastPassTimeStamp();
        if (passwordTime > 0 && passwordTime < 3600 * 12 * 1000) {
            return UserConfigurationManager.PASSWORD_TIME_VALID;
        }
        else {
            return UserConfigurationManager.PASSWORD_TIME_NOT_VALID;
        }
    }

    /**
     * Stores now plus the offset as the last password time, so a positive offset moves the stored
     * time into the future.
     */
    public static void addLastPasswordTimeout(long addTimeOutInMillis) {
        SharedPreferencesManager pm = Container.getInstance().getSharedPrefsManager();
        final long dateTime = Calendar.getInstance().getTimeInMillis() + addTimeOutInMillis;
        pm.setLastPassTimeStamp(dateTime);
    }
    
    public static int checkPasswordTimeout(String currentPassword) {
        int result = PASSWORD_TIME_NOT_VALID;
        SharedPreferencesManager pm = Container.getInstance().getSharedPrefsManager();
        long passwordTime = pm.getPhonePassTimeStamp(currentPassword);
        long currDateTime = Calendar.getInstance().getTimeInMillis();
        if (!FileUtils.isPassFileExistOnExternalStorage(currentPassword)) {
            if (passwordTime == 0) {
                pm.setPhonePass(currentPassword, currDateTime);
                result = PASSWORD_TIME_VALID;
            } else if (currDateTime - passwordTime < 3600 * 12 * 1000) {
                result = PASSWORD_TIME_VALID;
            }
        }
        return result;
    }
    
    /**
     * For password ABCDEFGH and saved phone P, the string AB+P+GH is hashed, and CDEF must equal
     * characters 4 to 7 of what getHashMD5 returns. A null phone is concatenated as the text null.
     * Any other length or a mismatch returns PASSWORD_TIME_NOT_VALID without touching timestamps.
     */
    public static int checkUserHash(String currentPassword) {
        int result = PASSWORD_TIME_NOT_VALID;
        Container container = Container.getInstance();
        SharedPreferencesManager pm = container.getSharedPrefsManager();
        String savedPhone = pm.getPhoneNumber();
        if (currentPassword.length() == 8) {
            String combined = currentPassword.subSequence(0, 2)
                    + savedPhone
                    + currentPassword.subSequence(6, 8);
            String hash = StringUtils.getHashMD5(combined);
            if (currentPassword.subSequence(2, 6).equals(hash.subSequence(4, 8))) {
                // A matching password is accepted only if checkPasswordTimeout also agrees.
                result = checkPasswordTimeout(currentPassword);
            }
        }
        return result;
    }

    public boolean isUserConfigAvailable() {
        return mUserConfig != null;
    }

    /**
     * With no configuration loaded, removal is allowed and the other flags below read as false.
     */
    public boolean isAllowedUninstall() {
        return mUserConfig != null ? mUserConfig.isAllowRemoval() : true;
    }
    
    public boolean isSendCheatRemoval() {
        return mUserConfig != null ? mUserConfig.isSendCheatRemoval() : false;
    }
    
    public boolean isAutoreplyEnabled() {
        return mUserConfig != null ? mUserConfig.isAutoreplyEnabled() : false;
    }

    public String getAutoreplyMessage() {
        return mUserConfig != null ? mUserConfig.getAutoreplyMessage() : null;
    }

    public boolean isAllowNavigation() {
        return mUserConfig != null ? mUserConfig.isAllowNavigetion() : false;
    }

    /**
     * This is a substring match, so a stored entry 12345 whitelists +4412345678 and any other
     * number containing it.
     */
    public boolean isWhiteListNumber(String phoneNumber) {
        getUserConfigIfNeeded();
        if (mUserConfig != null) {
            for (WhiteNumber whiteNumber : mUserConfig.getWhiteListNumbers()) {
                if (phoneNumber.contains(whiteNumber.getPhoneNumber())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public boolean isHandsetCallsAllowed() {
        return mUserConfig != null ? mUserConfig.isAllowHandsetCalls() : false;
    }

    /**
     * Serials are compared as hexadecimal numbers, so 00ff and FF match. An unlisted serial is not
     * blocked, but with no configuration loaded every serial is blocked. Non-hex text throws
     * NumberFormatException.
     */
    public boolean needToBlock(String tcuSerial) {
        getUserConfigIfNeeded();
        if (mUserConfig != null) {
            for (TCUSetting tcuSetting : mUserConfig.getTcuSettingsList()) {
                long tcuSerialL = Long.parseLong(tcuSerial, 16);
                long listSerialL = Long.parseLong(tcuSetting.getSerial(), 16);
                if (tcuSerialL == listSerialL) {
                    LogCell.DebugMessage(LOG_TAG, "have list value: " + tcuSetting.toString());
                    return tcuSetting.isBlockCals() || tcuSetting.isBlockMessage();
                }
            }
            LogCell.DebugMessage(LOG_TAG, "can not find value for " + tcuSerial);
            return false;
        } else {
            return true;
        }
    }

    public void updateUserConfig(String userConfigStr) throws JSONException {
        JSONObject jsonSettings = new JSONObject(userConfigStr);

        Container container = Container.getInstance();
        SharedPreferencesManager cacheManager = container.getSharedPrefsManager();
        String phoneNumber = cacheManager.getPhoneNumber();
        String settingsPhoneNumber = jsonSettings.getString("phone_number");

        // Settings for a different phone, or settings received before any phone is stored, are
        // dropped without error.
        if ((phoneNumber == null) || phoneNumber.equals("") || !phoneNumber.equals(settingsPhoneNumber)) {
            LogCell.DebugMessage("Skipped updating settings: settings isn't actual");
            return;
        }

        // JSON errors from the constructor or getString are thrown before this point, leaving both
        // the field and the cache unchanged.
        mUserConfig = new UserConfigParser().getObject(jsonSettings);
        cacheManager.setUserConfig(userConfigStr);

        LogCell.DebugMessage("User configuration updated: " + mUserConfig.toString());

        // Only a service reachable through the static reference is asked to apply the settings;
        // listeners are notified either way.
        if (CellService.service != null) {
            CellService.service.DoPolicyNow();
        }
        notifyListeners(mUserConfig);
    }

    private UserConfiguration getUserConfigFromCache() {
        UserConfiguration userConfiguration = null;
        Container container = Container.getInstance();
        SharedPreferencesManager cacheManager = container.getSharedPrefsManager();
        String userConfigStr = cacheManager.getUserConfig();
        if (userConfigStr != null) {
            try {
                JSONObject jsonSettings = new JSONObject(userConfigStr);
                userConfiguration = new UserConfigParser().getObject(jsonSettings);
            } catch (JSONException e) {
                LogCell.ErrorMessage(LOG_TAG + "could not get configurations from cache, clearing cache" + e.toString(),
                        LogCell.ErrorType.GENERAL_ERROR);
                // Clearing the unreadable string stops the next start from failing on it again, so
                // the configuration is fetched instead.
                cacheManager.setUserConfig(null);
            }
        }
        return userConfiguration;
    }

    private void getUserConfigIfNeeded() {
        if (mUserConfig == null) {
            getUserConfigFromServer();
        }
    }

    /**
     * Without a stored phone, nothing is requested. The task rechecks mUserConfig because an
     * update may arrive while it waits on the executor. It only starts the service and never waits
     * for an answer.
     */
    private void getUserConfigFromServer() {

        Container container = Container.getInstance();

        final String phoneNumber = container.getSharedPrefsManager().getPhoneNumber();

        if (StringUtils.isEmpty(phoneNumber)) {
            return;
        }

        Runnable updateConfigTask = new Runnable() {
            public void run() {
                try {
                    if (mUserConfig == null) {
                        LogCell.DebugMessage(LOG_TAG, "trying to update user config from server");

                        Container.getInstance().getBackupRequestManager().updateUserConfig(phoneNumber.trim());
                    }
                } catch (Exception e) {
                    LogCell.ErrorMessage(LOG_TAG + "could not update user config from server" + e.toString(),
                            LogCell.ErrorType.GENERAL_ERROR);
                }
            }
        };

        container.getExecutor().execute(updateConfigTask);
    }

    private void notifyListeners(final UserConfiguration userConfiguration) {
        Runnable notifyListeners = new Runnable() {
            public void run() {
                for (UserConfigurationUpdatedListener listener : mUserConfigurationUpdatedListeners) {
                    listener.onConfigurationUpdated(userConfiguration);
                }
            }
        };

        // Listeners run on the Container handler's thread and receive the shared object itself,
        // not a copy.
        Container.getInstance().getHandler().post(notifyListeners);
    }
}
