/*
 * Robolectric tests that fix the user-configuration rules: which JSON keys the parser demands,
 * what UserConfigurationManager answers with and without a stored configuration, that an
 * unparseable cache is dropped, that a parent code built from the phone's MD5 works once and
 * leaves a 12-hour password stamp, that pass files and preferences persist, and which dialer
 * sequences SpecialCharSequenceManager takes. State is shared through Container, prefs() and
 * static managers, and several tests first assert the empty state, so each test needs to start
 * without anything left by another.
 */
package com.obvalia.pcsa.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.obvalia.pcsa.Container;
import com.obvalia.pcsa.PcsaTest;
import com.obvalia.pcsa.network.models.UserConfiguration;
import com.obvalia.pcsa.network.parsers.UserConfigParser;
import com.obvalia.pcsa.utils.FileUtils;
import com.obvalia.pcsa.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RulesTest extends PcsaTest {

    /**
     * The smallest configuration the parser accepts; the failing cases below are built from it by
     * String.replace, so its exact text, with no spaces and a single "}" and "[]", must stay as it
     * is or the replacements stop matching.
     */
    private static final String MINIMAL = "{\"allow_pcsa_removal\":true,\"cheat_removal\":false,\"units\":[]}";

    /** Required keys throw, the whitelist and the flags are optional. */
    @Test
    public void parsersRequireKeysButNotWhitelist() throws Exception {
        UserConfiguration config = new UserConfigParser().getObject(new JSONObject(MINIMAL));
        assertTrue(config.getWhiteListNumbers().isEmpty());
        assertFalse(config.isAllowNavigetion());
        assertNull(config.getParentalPhone());
        // Five variants that must each throw: one per required top-level key removed, a unit
        // holding only serial and block_calls, and a whitelist entry holding only phone, so an
        // incomplete item in an optional list still makes the parse fail.
        for (String bad : new String[] {
                MINIMAL.replace("\"allow_pcsa_removal\":true,", ""),
                MINIMAL.replace("\"cheat_removal\":false,", ""),
                MINIMAL.replace(",\"units\":[]", ""),
                MINIMAL.replace("[]", "[{\"serial\":\"1\",\"block_calls\":true}]"),
                MINIMAL.replace("}", ",\"whitelist\":[{\"phone\":\"5550001111\"}]}")}) {
            try {
                new UserConfigParser().getObject(new JSONObject(bad));
                fail(bad);
            } catch (JSONException expected) {
                // the whole configuration is refused
            }
        }
    }

    /** The rules read from a kept configuration, and their defaults without one. */
    @Test
    public void configurationRules() throws Exception {
        UserConfigurationManager manager = Container.getInstance().getUserConfigManager();
        // With no configuration stored the defaults apply: any serial is blocked, uninstall is
        // allowed, no number is whitelisted and cheat removal is not reported.
        assertTrue(manager.needToBlock("A1F3"));
        assertTrue(manager.isAllowedUninstall());
        assertFalse(manager.isWhiteListNumber("5550001111"));
        assertFalse(manager.isSendCheatRemoval());

        prefs().setPhoneNumber(USER);
        manager.updateUserConfig(config(0));
        assertTrue(manager.isWhiteListNumber("+15550002222"));
        assertFalse(manager.isWhiteListNumber("5553334444"));
        assertTrue(manager.needToBlock("a1f3"));
        assertFalse(manager.needToBlock("B22"));
        assertFalse(manager.needToBlock("FFFF"));
        assertFalse(manager.isAllowedUninstall());
        assertTrue(manager.isSendCheatRemoval());
        assertTrue(manager.isAutoreplyEnabled());
        assertEquals("I am driving, I will call you back.", manager.getAutoreplyMessage());
        assertTrue(manager.isAllowNavigation());
        assertTrue(manager.isHandsetCallsAllowed());
    }

    /** A cache that can't be read is cleared. */
    @Test
    public void unreadableCacheIsCleared() {
        prefs().setUserConfig("{broken");
        // Reading the broken cache must give null and also clear the stored string, checked next,
        // so later reads find nothing rather than the same unparseable text.
        assertNull(Container.getInstance().getUserConfigManager().getUserConfig());
        assertNull(prefs().getUserConfig());
    }

    /** The parent's code matches the phone's MD5 and is accepted once. */
    @Test
    public void userHashIsAcceptedOnce() throws Exception {
        prefs().setPhoneNumber(USER);
        // A code is two leading characters, four hex digits and two trailing characters; the four
        // are characters 4 to 7 of the MD5 hex of prefix + phone + suffix, so with x1 and y2 the
        // valid code is "x1" + middle + "y2", eight characters.
        String middle = StringUtils.getHashMD5("x1" + USER + "y2").substring(4, 8);
        // MD5 hex is always 32 characters, so substring(4, 8) cannot run out of range.
        assertEquals(32, StringUtils.getHashMD5("").length());
        assertEquals(0, UserConfigurationManager.checkUserHash("x1" + "0000" + "y2"));
        // A shortened suffix, seven characters in all, is refused even with the right middle.
        assertEquals(0, UserConfigurationManager.checkUserHash("x1" + middle + "y"));
        assertEquals(1, UserConfigurationManager.checkUserHash("x1" + middle + "y2"));
        // The same valid code a second time gives 0: a code is accepted once.
        assertEquals(0, UserConfigurationManager.checkUserHash("x1" + middle + "y2"));
        Thread.sleep(2); // the stamp is valid only once it lies in the past, not in the same millisecond
        // Accepting the code also set the last-password stamp, which is now valid.
        assertEquals(1, UserConfigurationManager.checkLastPasswordTimeout());
    }

    /** The last password's stamp is valid for 12 hours, and not from the future. */
    @Test
    public void lastPasswordTimeout() {
        assertEquals(0, UserConfigurationManager.checkLastPasswordTimeout());
        // Offsets are milliseconds: -1000 is one second back, inside the window, while -13 * 3600
        // * 1000L is 46,800,000 ms, thirteen hours, beyond the 12-hour limit.
        UserConfigurationManager.addLastPasswordTimeout(-1000);
        assertEquals(1, UserConfigurationManager.checkLastPasswordTimeout());
        UserConfigurationManager.addLastPasswordTimeout(-13 * 3600 * 1000L);
        assertEquals(0, UserConfigurationManager.checkLastPasswordTimeout());
        UserConfigurationManager.addLastPasswordTimeout(60000);
        assertEquals(0, UserConfigurationManager.checkLastPasswordTimeout());
    }

    /** Pass files keep their first time unless replaced; preferences outlive the process. */
    @Test
    public void storagePersists() throws Exception {
        assertEquals(0, FileUtils.getTimeFromPassFileInExternalStorage("p1"));
        // Saving with false keeps an existing time, so the second call leaves 5; saving with true,
        // below, replaces it with 7.
        FileUtils.savePassFileToExternalStorage("p1", 5, false);
        FileUtils.savePassFileToExternalStorage("p1", 6, false);
        assertEquals(5, FileUtils.getTimeFromPassFileInExternalStorage("p1"));
        FileUtils.savePassFileToExternalStorage("p1", 7, true);
        assertEquals(7, FileUtils.getTimeFromPassFileInExternalStorage("p1"));
        assertTrue(FileUtils.isPassFileExistOnExternalStorage("p1"));

        prefs().setPhoneNumber(USER);
        prefs().setParentEmail("parent@example.com");
        prefs().setGCMRegId("id");
        prefs().setConfigNeedUpdate(true);
        // Nulling the static mInstance field by reflection drops the cached
        // SharedPreferencesManager, so the reads below must come back from stored preferences
        // rather than from the old object, as after a process restart.
        java.lang.reflect.Field instance = SharedPreferencesManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertEquals(USER, prefs().getPhoneNumber());
        assertEquals("parent@example.com", prefs().getParentEmail());
        assertEquals("id", prefs().getGCMRegId());
        assertTrue(prefs().isConfigNeedUpdate());
    }

    /** *#06# shows the IMEI, N# queries a SIM contact, anything else is not handled. */
    @Test
    public void specialSequences() {
        Context context = app();
        // Reading the device id needs READ_PHONE_STATE on Android, so it is granted before *#06#.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        assertTrue(SpecialCharSequenceManager.handleChars(context, "*#06#"));
        assertEquals("490154203237518", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        // A SIM contact query is one to three digits and #; four digits, a star among the digits,
        // the longer ** code and a plain number all return false.
        assertTrue(SpecialCharSequenceManager.handleChars(context, "1#"));
        assertTrue(SpecialCharSequenceManager.handleChars(context, "123#"));
        assertFalse(SpecialCharSequenceManager.handleChars(context, "1234#"));
        assertFalse(SpecialCharSequenceManager.handleChars(context, "1*2#"));
        assertFalse(SpecialCharSequenceManager.handleChars(context, "**04123#"));
        assertFalse(SpecialCharSequenceManager.handleChars(context, "5551234567"));
    }
}
