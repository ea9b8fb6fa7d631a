/*
 * Robolectric tests that launch CellActivity with a registered configuration and check its UI,
 * buttons, key handling, task control, service policy and dialogs. launch clears activities
 * started during setup, so each test sees only the intents its own clicks produce.
 * PcsaTestRunner.CALLS records the reflective platform calls the activity makes, such as
 * moveTaskToFront, so tests assert on names in that list instead of on real task movement.
 */
package com.obvalia.pcsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obvalia.pcsa.view.dialog.AlertDialogFragment;
import com.obvalia.pcsa.view.dialog.ExcemptionDialog;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CellActivityTest extends PcsaTest {

    private CellActivity launch(int user) throws Exception {
        registered(user);
        CellActivity activity = Robolectric.buildActivity(CellActivity.class).setup().get();
        // Setup may start activities; clearing them keeps getNextStartedActivity limited to what
        // the test triggers.
        shadowOf(app()).clearNextStartedActivities();
        return activity;
    }

    private Intent click(CellActivity activity, int id) {
        View view = activity.findViewById(id);
        (view instanceof ViewGroup && id != R.id.navigation_lay && id != R.id.exemption_lay
                ? ((ViewGroup) view).getChildAt(0) : view).performClick();
        // Returns the next started activity, or null when the click started none, as for an empty
        // whitelist slot.
        return shadowOf(activity).getNextStartedActivity();
    }

    private String text(CellActivity activity, int button, int view) {
        return ((TextView) activity.findViewById(button).findViewById(view)).getText().toString();
    }

    /** The cached configuration's buttons, flags and dividers, then an update while open. */
    @Test
    public void showsCachedConfigurationAndUpdatesWhileOpen() throws Exception {
        CellActivity activity = launch(0);
        assertEquals("Mom", text(activity, R.id.wl_number_1, R.id.title));
        assertEquals("555-000-1111", text(activity, R.id.wl_number_1, R.id.number));
        // Slot 4 has no entry in config(0), so it shows the Empty title.
        assertEquals("Empty", text(activity, R.id.wl_number_4, R.id.title));
        assertEquals(View.GONE, activity.findViewById(R.id.white_list_empty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_lay).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_exemption_devider).getVisibility());

        // Replacing the first number in the JSON text while the activity is open checks that the
        // listener refreshes the buttons once the main looper runs.
        Container.getInstance().getUserConfigManager().updateUserConfig(config(0).replace("5550001111", "611"));
        idle();
        assertEquals("611", text(activity, R.id.wl_number_1, R.id.number));
        Container.getInstance().getUserConfigManager().updateUserConfig(config(0).replace(
                "\"allow_navigation\":true", "\"allow_navigation\":false").replaceAll("\"whitelist\":\\[[^]]*]", "\"whitelist\":[]"));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.white_list_empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.white_list).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_lay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_exemption_devider).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exemption_lay).getVisibility());
    }

    /** In landscape the exemption/emergency divider follows the flags. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void landscapeDividerFollowsFlags() throws Exception {
        // The divider starts hidden and becomes visible once config(0), whose flags enable both
        // sides, is applied.
        CellActivity activity = launch(-1);
        assertEquals(View.GONE, activity.findViewById(R.id.exemption_emergency_devider).getVisibility());
        Container.getInstance().getUserConfigManager().updateUserConfig(config(0));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exemption_emergency_devider).getVisibility());
    }

    /** Without Play Services a toast, and the activity finishes. */
    @Test
    public void withoutPlayServicesFinishes() throws Exception {
        // The status override makes the Play Services check fail during create, so only create is
        // run rather than the full setup.
        GooglePlayServicesUtil.setStatusForTesting(ConnectionResult.SERVICE_MISSING);
        registered(0);
        assertTrue(Robolectric.buildActivity(CellActivity.class).create().get().isFinishing());
        assertTrue(ShadowToast.showedToast("PCSA: Please install or enable Google Play Services"));
    }

    /** Calls, the emergency dialer, an empty button, the map application. */
    @Test
    public void buttonsCallDialAndNavigate() throws Exception {
        CellActivity activity = launch(0);
        Intent call = click(activity, R.id.wl_number_2);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550002222", call.getDataString());
        Intent dial = click(activity, R.id.emergency_btn);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:911", dial.getDataString());
        assertNull(click(activity, R.id.wl_number_9));
        Intent map = click(activity, R.id.navigation_lay);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // Only the scheme is checked, which matches the geo URI that ApplicationsHelper builds.
        assertEquals("geo", map.getData().getScheme());
    }

    /** The started service applies the policy: the admin prompt, asked again after a refusal. */
    @Test
    public void serviceOpensAdminPromptUntilGranted() throws Exception {
        registered(0);
        ActivityController<CellActivity> controller = Robolectric.buildActivity(CellActivity.class).setup();
        CellActivity activity = controller.get();
        // Running the started services creates CellService, whose DoPolicyNow sends the admin
        // event to CellActivity.
        runStartedServices();
        assertNotNull(CellService.service);
        assertTrue(CellService.receiverFlag);
        // Idling three seconds of main-looper time lets any delayed posting of the prompt run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.getAction());
        assertEquals(new ComponentName(app(), CellAdminReceiver.class),
                prompt.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertNotNull(prompt.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
        // installing stays true while the prompt is open, which is what lets GetResumeThreadAdmin
        // keep pulling the task to the front.
        assertTrue(CellService.installing);
        // waitFor polls because the resume thread runs off the main thread.
        waitFor(() -> PcsaTestRunner.CALLS.contains("moveTaskToFront"));
        assertTrue(PcsaTestRunner.CALLS.contains("moveTaskToFront"));

        // A refusal does not reopen the prompt at once; it comes back after the next idle period.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        assertFalse(CellService.installing);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // destroyApplication unregisters the service's receiver, makes the recorded
        // disableKeyguard call and finishes the activity; the controller then drives the normal
        // lifecycle to its end.
        activity.destroyApplication();
        assertFalse(CellService.receiverFlag);
        assertTrue(PcsaTestRunner.CALLS.contains("disableKeyguard"));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Which keys are consumed. */
    @Test
    public void consumesBlockedKeys() throws Exception {
        CellActivity activity = launch(0);
        for (int key : new int[] {KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_CALL, KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_BACK}) {
            // HOME, CALL, SEARCH and BACK are consumed (true), while MENU and letter keys return
            // false and fall through to default handling.
            assertTrue(activity.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    /** Launching another package, bringing tasks to the front, the event handler. */
    @Test
    public void controlsTasks() throws Exception {
        CellActivity activity = launch(0);
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.example.maps";
        maps.activityInfo.name = "com.example.maps.Main";
        // Registers one launcher activity, so the package lookup has something to resolve.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), maps);
        // Upper-case input still finds the package, so the match ignores case; the launch reorders
        // an existing task to the front instead of starting a new one.
        activity.startApplication("COM.EXAMPLE.MAPS");
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.maps", "com.example.maps.Main"), launched.getComponent());
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // An unknown package starts nothing.
        activity.startApplication("com.example.none");
        assertNull(shadowOf(activity).getNextStartedActivity());

        PcsaTestRunner.CALLS.clear();
        // A real task id goes through the reflective moveTaskToFront, preceded by enterSafeMode;
        // -1 instead starts CellActivity by its action.
        activity.getRecentTasks(5);
        assertTrue(PcsaTestRunner.CALLS.containsAll(List.of("enterSafeMode", "moveTaskToFront")));
        activity.getRecentTasks(-1);
        assertEquals(CellActivity.CELL_ACTIVITY_NAME, shadowOf(activity).getNextStartedActivity().getAction());

        PcsaTestRunner.CALLS.clear();
        // sendMessage reports true for the resume-thread event; the work happens on another
        // thread, hence waitFor.
        assertTrue(CellActivity.sendMessage(CellActivity.EVENT_START_RESUME_THREAD));
        waitFor(() -> PcsaTestRunner.CALLS.contains("moveTaskToFront"));
        assertTrue(PcsaTestRunner.CALLS.containsAll(List.of("enterSafeMode", "moveTaskToFront")));
    }

    /** Dialogs while visible, the progress and exemption dialogs, orientation. */
    @Test
    public void showsAndDismissesDialogs() throws Exception {
        CellActivity activity = launch(0);
        activity.showProgressDialog("Wait");
        // idle runs the pending fragment transactions, so findFragmentByTag sees the dialogs.
        idle();
        activity.showAlertDialog("Title", "Message");
        activity.showExemptionDialog();
        activity.showFDialog(AlertDialogFragment.newInstance("F", "D"), "f");
        idle();
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        assertNotNull(fm.findFragmentByTag(AlertDialogFragment.class.getSimpleName()));
        assertNotNull(fm.findFragmentByTag("f"));
        // The progress dialog is not cancelable, so back presses and outside touches do not
        // dismiss it.
        assertFalse(((DialogFragment) fm.findFragmentByTag("ProgressDialogTag")).isCancelable());
        assertNotNull(fm.findFragmentByTag(ExcemptionDialog.class.getSimpleName()));
        activity.dismissProgressDialog();
        activity.dismissExemptionDialog();
        idle();
        idle();
        assertNull(fm.findFragmentByTag("ProgressDialogTag"));
        assertNull(fm.findFragmentByTag(ExcemptionDialog.class.getSimpleName()));

        activity.disableScreenOrientationChanges();
        // The lock is sensor portrait, so the screen can still flip between the two portrait
        // directions.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // With isVisible false, showAlertDialog adds nothing, so no alert fragment appears even
        // after idling; the old alert is removed first so that a leftover cannot satisfy the
        // check.
        activity.isVisible = false;
        fm.findFragmentByTag("f").getFragmentManager().beginTransaction().remove(fm.findFragmentByTag(
                AlertDialogFragment.class.getSimpleName())).commit();
        idle();
        activity.showAlertDialog("Title", "Hidden");
        idle();
        assertNull(fm.findFragmentByTag(AlertDialogFragment.class.getSimpleName()));
    }
}
