/*
 * Shared base of the tests. startApi() starts the server from the asset settings file and the
 * users JSON file. registered() writes a user into shared preferences. Background work is drained
 * in three ways: idle() for the Container's executor and the main looper, waitFor() for other
 * threads, and runStartedServices() for services the app asked to start. Every test begins online
 * through Wi-Fi. After it, resetProcess stops the server and clears static state so the next test
 * starts as in a new process.
 */
package com.obvalia.pcsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import carkeyapi.CarKeyApiServer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obvalia.pcsa.managers.BackupRequestManager;
import com.obvalia.pcsa.managers.SharedPreferencesManager;
import com.obvalia.pcsa.managers.UserConfigurationManager;
import com.obvalia.pcsa.network.CarKeyApiFailover;
import com.obvalia.pcsa.network.CommunicationManager;
import com.obvalia.pcsa.services.BackupRequestService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Base of the tests: the app's singletons and static state start anew for each test, as in a new
 * process, and the CarKey API stand-in runs where a test starts it.
 */
@RunWith(PcsaTestRunner.class)
public abstract class PcsaTest {

    protected static final String USER = "5551234567";
    protected static final String USER_NO_PARENT = "5557654321";
    protected static final Path SETTINGS = Path.of("src/main/assets/carkey_api.properties");
    private static final Path USERS = Path.of("stubs/carkey-api/users.json");
    /**
     * Stays null until startApi(); resetProcess stops the server only when it is set.
     */
    protected CarKeyApiServer api;

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected CarKeyApiServer startApi() throws Exception {
        api = CarKeyApiServer.start(SETTINGS, USERS);
        return api;
    }

    /** The stand-in's stored configuration of user i (0: USER, 1: USER_NO_PARENT). */
    protected static String config(int i) throws Exception {
        // The file is read again on each call. i is the position in the JSON array, so entry 0
        // must describe USER and entry 1 USER_NO_PARENT.
        return new JSONArray(Files.readString(USERS)).getJSONObject(i).toString();
    }

    /** A registered user with a cached configuration (0: USER, 1: USER_NO_PARENT, -1: none). */
    protected void registered(int i) throws Exception {
        // Every index other than 1, including -1, stores USER as the phone number.
        prefs().setPhoneNumber(i == 1 ? USER_NO_PARENT : USER);
        // A positive first-init flag marks registration as done, so CellActivity does not send the
        // user to the phone screen.
        prefs().setFirstInitFlag(1);
        prefs().setUserConfig(i < 0 ? null : config(i));
    }

    protected SharedPreferencesManager prefs() {
        return Container.getInstance().getSharedPrefsManager();
    }

    /** Waits for the Container's executor, then runs the main looper. */
    protected void idle() throws Exception {
        // Waiting for an empty task waits for all earlier tasks only if the executor runs tasks
        // one at a time in order. The looper is then idled to run whatever those tasks posted.
        Container.getInstance().getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs each service that was started, as the host would, until none is left. */
    protected void runStartedServices() throws Exception {
        idle();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // BackupRequestService is an IntentService, so its work runs through handleIntent. Any
            // other service is built as CellService, and only while CellService.service is null,
            // so a repeated start does not create a second instance.
            if (intent.getComponent().getClassName().equals(BackupRequestService.class.getName())) {
                Robolectric.buildIntentService(BackupRequestService.class, intent).create().handleIntent();
            } else if (CellService.service == null) {
                Robolectric.buildService(CellService.class, intent).create();
            }
            // A service may start another one, so after idling the loop picks up any newly started
            // intent.
            idle();
        }
    }

    /** Runs the main looper until the condition holds, for work on other threads (5 s at most). */
    protected void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 100 rounds of 50 ms each. After about 5 s it returns silently, leaving the
        // caller's assertions to fail.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The device is online through Wi-Fi unless a test says otherwise. */
    @Before
    public void online() {
        online(true);
    }

    protected void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi entry is set; connected selects both the detailed state and the plain
        // state, CONNECTED or DISCONNECTED.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @After
    public void resetProcess() throws Exception {
        if (api != null) {
            api.stop();
        }
        // Undoes the SERVICE_MISSING status that a test may set, since that status would otherwise
        // carry over into later tests.
        GooglePlayServicesUtil.setStatusForTesting(ConnectionResult.SUCCESS);
        PcsaTestRunner.CALLS.clear();
        // Each static, non-final field of these classes is set to false if boolean, 0 if int, and
        // null otherwise. Final fields keep their values.
        for (Class<?> c : new Class<?>[] {Container.class, SharedPreferencesManager.class,
                UserConfigurationManager.class, BackupRequestManager.class, CommunicationManager.class,
                CarKeyApiFailover.class, CellService.class, CellActivity.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? (Object) false : f.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
    }
}
