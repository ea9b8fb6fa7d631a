/*
 * Drives the exemption request flow of CellActivity. Each test registers a user and opens the
 * exemption dialog by clicking its layout, then picks a reason and clicks request. answer() then
 * reads the resulting alert's title and message. Requests go to the server started by startApi(),
 * and the tests check the bodies it received; the network tests either leave it unstarted or
 * switch the device offline. openDialog sets the shared activity field and answer reads it, so
 * openDialog (or an equivalent build) must run first.
 */
package com.obvalia.pcsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obvalia.pcsa.view.dialog.AlertDialogFragment;
import com.obvalia.pcsa.view.dialog.ExcemptionDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExemptionTest extends PcsaTest {

    private CellActivity activity;

    /**
     * The user is registered before the activity is built, so setup already sees the cached
     * configuration. idle() after the click lets the dialog fragment be committed before it is
     * looked up by its class's simple name.
     */
    private View openDialog(int user) throws Exception {
        registered(user);
        activity = Robolectric.buildActivity(CellActivity.class).setup().get();
        activity.findViewById(R.id.exemption_lay).performClick();
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ExcemptionDialog.class.getSimpleName())).getView();
    }

    /** The alert's title and message once the request has been answered. */
    private String answer() throws Exception {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The reply comes from work off the main thread, so this polls for up to about 5 s until
        // the alert fragment exists. The following idle() lets its dialog be shown so that
        // ShadowDialog returns it.
        waitFor(() -> fm.findFragmentByTag(AlertDialogFragment.class.getSimpleName()) != null);
        idle();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        // Title and message are joined with ": ", giving for example "Success: Your exemption
        // request has been sent.", which is the form of every expected string below.
        return org.robolectric.Shadows.shadowOf(alert).getTitle() + ": " + org.robolectric.Shadows.shadowOf(alert).getMessage();
    }

    /** A listed reason is sent with the second part; the alert says it was sent. */
    @Test
    public void requestIsSent() throws Exception {
        startApi();
        View dialog = openDialog(0);
        ((Spinner) dialog.findViewById(R.id.excemptions_spinner)).setSelection(0);
        dialog.findViewById(R.id.request_btn).performClick();
        assertEquals("Success: Your exemption request has been sent.", answer());
        // The first body the server received must carry the text of spinner entry 0.
        assertTrue(api.getReceived().get(0).contains("I am a passenger. Please allow me to use my phone"));
        // Once the answer is shown, both the progress dialog and the exemption dialog must be
        // gone.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogTag"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ExcemptionDialog.class.getSimpleName()));
    }

    /** "other" needs its text; without a parent phone the alert says so. */
    @Test
    public void otherReasonNeedsText() throws Exception {
        startApi();
        View dialog = openDialog(1);
        Spinner spinner = dialog.findViewById(R.id.excemptions_spinner);
        // The last spinner entry is the "other" choice. idle() lets the selection handling make
        // the reason field visible before it is checked.
        spinner.setSelection(spinner.getCount() - 1);
        idle();
        EditText reason = dialog.findViewById(R.id.exemption_reason);
        assertEquals(View.VISIBLE, reason.getVisibility());
        dialog.findViewById(R.id.request_btn).performClick();
        // An empty reason is refused with a field error; a request is made only after text is
        // entered.
        assertEquals("Enter the reason", reason.getError().toString());
        // Non-ASCII text checks that the reason reaches the request body unchanged, followed by ".
        // Please allow".
        reason.setText("Моя причина");
        dialog.findViewById(R.id.request_btn).performClick();
        // User 1 has no parent phone, so the alert is titled "Request exemption" instead of
        // "Success".
        assertEquals("Request exemption: The parent's phone is not configured.", answer());
        assertTrue(api.getReceived().get(0).contains("Моя причина. Please allow"));
    }

    /** An unreachable server gives the network error; without internet the no-internet alert. */
    @Test
    public void networkErrorsAreShown() throws Exception {
        // startApi() is not called here, so the request cannot reach a server and ends in the
        // network error.
        View dialog = openDialog(0);
        dialog.findViewById(R.id.request_btn).performClick();
        assertEquals("Network error: The server could not be reached. Try again later.", answer());

        // The first alert is removed so that answer() waits for the new one rather than finding
        // the old fragment at once.
        activity.getSupportFragmentManager().beginTransaction().remove(activity.getSupportFragmentManager()
                .findFragmentByTag(AlertDialogFragment.class.getSimpleName())).commit();
        // With Wi-Fi disconnected, the app reports no internet instead of the network error seen
        // above.
        online(false);
        activity.findViewById(R.id.exemption_lay).performClick();
        idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ExcemptionDialog.class.getSimpleName()))
                .getView().findViewById(R.id.request_btn).performClick();
        assertEquals("No internet: There is no internet connection. Try again later.", answer());
    }

    /** Without Play Services the exemption button only toasts. */
    @Test
    public void withoutPlayServicesOnlyToasts() throws Exception {
        registered(0);
        activity = Robolectric.buildActivity(CellActivity.class).setup().get();
        // The status is set after setup, so only the click sees the missing service. resetProcess
        // sets it back to SUCCESS.
        GooglePlayServicesUtil.setStatusForTesting(ConnectionResult.SERVICE_MISSING);
        activity.findViewById(R.id.exemption_lay).performClick();
        idle();
        assertEquals("Please install or enable Google Play Services", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ExcemptionDialog.class.getSimpleName()));
    }
}
