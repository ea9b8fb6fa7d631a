/*
 * Robolectric tests of the network path against a local HTTP server that PcsaTest starts. They
 * cover configuration fetch and caching through BackupRequestService, offline marking with a retry
 * driven by CellService's connectivity receiver, GCM registration, each CommunicationManager call,
 * and CarKeyApiFailover ordering and signature checks. Started services run only when
 * runStartedServices is called, so each test triggers a manager method and then drains the queue
 * before asserting.
 */
package com.obvalia.pcsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.obvalia.pcsa.managers.UserConfigurationManager;
import com.obvalia.pcsa.network.CarKeyApiFailover;
import com.obvalia.pcsa.network.CarKeyApiManager;
import com.obvalia.pcsa.network.CommunicationManager;
import com.obvalia.pcsa.network.models.CheatAttempt;
import com.obvalia.pcsa.network.models.UserConfiguration;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ApiTest extends PcsaTest {

    /**
     * The signing key the local API accepts; failoverAndSignature shows that a different key is
     * refused.
     */
    private static final String KEY = "pcsa-development-key";

    /** Event 2 fetches, caches and applies the configuration, and tells the listeners. */
    @Test
    public void configurationSyncUpdatesListeners() throws Exception {
        startApi();
        registered(-1);
        List<UserConfiguration> heard = new ArrayList<>();
        UserConfigurationManager manager = Container.getInstance().getUserConfigManager();
        // heard::add fits the listener interface, so each delivered configuration is collected in
        // order.
        manager.addUCListener(heard::add);
        Container.getInstance().getBackupRequestManager().updateUserConfig(USER);
        runStartedServices();
        assertEquals(1, heard.size());
        assertEquals("5559876543", heard.get(0).getParentalPhone());
        // Re-serializing through JSONObject normalizes the cached text, so the assertion compares
        // content rather than spacing.
        assertEquals(config(0), new org.json.JSONObject(prefs().getUserConfig()).toString());
        assertFalse(prefs().isConfigNeedUpdate());
    }

    /** Offline the fetch is marked; when connectivity returns the service's receiver synchronizes it. */
    @Test
    public void offlineFetchIsRetriedWhenConnectivityReturns() throws Exception {
        startApi();
        registered(-1);
        online(false);
        Container.getInstance().getBackupRequestManager().updateUserConfig(USER);
        runStartedServices();
        assertTrue(prefs().isConfigNeedUpdate());
        assertNull(prefs().getUserConfig());

        // The service is created only after the offline attempt, so its receiver is registered
        // just for the retry; creating it also runs DoPolicyNow.
        org.robolectric.Robolectric.buildService(CellService.class).create();
        online(true);
        // The broadcast reaches the receiver only once the main looper is idled; the receiver then
        // requests a sync, which arrives as a type 1 service request.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        Intent sync = shadowOf(app()).peekNextStartedService();
        assertEquals(1, sync.getIntExtra("BackupRequestService.eventType", 0));
        runStartedServices();
        assertFalse(prefs().isConfigNeedUpdate());
        assertTrue(prefs().getUserConfig().contains(USER));
        // The sync also registers for GCM, so the first recorded request is the registration for
        // this user.
        assertTrue(api.getReceived().get(0).startsWith("register " + USER));
    }

    /** An unknown phone's fetch fails and is marked; another phone's configuration is skipped. */
    @Test
    public void failedOrForeignConfigurationIsNotKept() throws Exception {
        startApi();
        registered(-1);
        Container.getInstance().getBackupRequestManager().updateUserConfig("5550000000");
        runStartedServices();
        assertTrue(prefs().isConfigNeedUpdate());
        // config(1) belongs to another phone; the manager drops it, so nothing is cached and no
        // configuration becomes available.
        Container.getInstance().getUserConfigManager().updateUserConfig(config(1));
        assertNull(prefs().getUserConfig());
        assertFalse(Container.getInstance().getUserConfigManager().isUserConfigAvailable());
    }

    /** Registration saves the id with the app version and sends it to the API. */
    @Test
    public void gcmRegistrationIsSavedAndSent() throws Exception {
        startApi();
        registered(0);
        GcmHelper gcm = Container.getInstance().getGcmHelper();
        assertFalse(gcm.isRegisteredForGCM());
        gcm.registerForGCMIfNeeded(USER);
        runStartedServices();
        assertTrue(gcm.isRegisteredForGCM());
        assertEquals("register " + USER + " {\"registration_id\":\"com.obvalia.pcsa:104752617053\"}", api.getReceived().get(0));
        gcm.registerForGCMIfNeeded(USER);
        // The second call starts nothing, because the saved id and version now match.
        assertNull(shadowOf(app()).getNextStartedService());
        // Resetting the saved version to 0 makes it differ from the installed versionCode, so the
        // registration reads as stale.
        prefs().setAppRegVersion(0);
        assertFalse(gcm.isRegisteredForGCM());
    }

    /** Each API call through CommunicationManager, with the stand-in's answers. */
    @Test
    public void apiCallsThroughCommunicationManager() throws Exception {
        startApi();
        registered(0);
        CommunicationManager cm = Container.getInstance().getCommunicationManager();
        assertTrue(cm.isInternetAvailable());
        assertTrue(cm.getUserConfiguration(USER).contains("\"parental_phone\":\"5559876543\""));
        assertEquals(0, cm.requestExemption(USER, "passenger"));
        assertEquals(1, cm.requestExemption(USER_NO_PARENT, "passenger"));
        // Three users cover the API's result codes: 0 for sent, 1 for no parent phone configured,
        // and -1 for an unknown phone.
        assertEquals(-1, cm.requestExemption("5550000000", "passenger"));
        assertTrue(cm.sendMessage(USER, "5553334444", "driving"));
        CheatAttempt cheat = new CheatAttempt(CheatAttempt.EVENT_CHEAT_911);
        cheat.setUserPhone(USER);
        cheat.setTime(1000000L);
        assertTrue(cm.sendCheatAttempt(cheat));
        // Latitude alone, then both coordinates: only the request with both carries a location
        // field, written as latitude/longitude, with the slash optionally escaped by the JSON
        // writer.
        cheat.setLatitude(0.0);
        assertTrue(cm.sendCheatAttempt(cheat));
        cheat.setLongitude(-71.5);
        assertTrue(cm.sendCheatAttempt(cheat));
        assertTrue(cm.registerGCMId(USER, "id-1"));
        List<String> received = api.getReceived();
        assertTrue(received.get(2).startsWith("autoreply " + USER) && received.get(2).contains("\"message\":\"driving\""));
        assertFalse(received.get(3).contains("location"));
        assertFalse(received.get(4).contains("location"));
        assertTrue(received.get(5).matches(".*\"location\":\"0\\.0\\\\?/-71\\.5\".*"));
        assertTrue(received.get(6).contains("id-1"));
        online(false);
        assertFalse(cm.isInternetAvailable());
    }

    /** A non-200 primary and a refusing slave fail over to the next slave; a wrong key is refused. */
    @Test
    public void failoverAndSignature() throws Exception {
        startApi();
        String base = "http://localhost:" + api.getPort();
        int closed;
        // Binding port 0 and then closing the socket yields a port with no listener, so the first
        // slave refuses the connection.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        List<CarKeyApiManager> slaves = new ArrayList<>(List.of(new CarKeyApiManager("http://localhost:" + closed + "/api", KEY),
                new CarKeyApiManager(base + "/api", KEY)));
        // The primary points at a path that answers non-200, so every call falls past it and past
        // the closed-port slave to the working one.
        CarKeyApiFailover failover = CarKeyApiFailover.getInstance(new CarKeyApiManager(base + "/down", KEY), slaves);
        assertTrue(failover.getUserConfiguration(USER).contains(USER));
        assertEquals(0, failover.requestExemption(USER, "passenger"));
        // An unknown phone yields an empty string from the failover rather than an exception.
        assertEquals("", failover.getUserConfiguration("5550000000"));
        try {
            new CarKeyApiManager(base + "/api", "wrong-key").getUserConfiguration(USER);
            fail();
        } catch (UnknownHostException refused) {
            // A request with the wrong key surfaces as UnknownHostException, and the server's
            // record holds a single request at that point.
            assertTrue(api.getReceived().size() == 1);
        }
    }
}
