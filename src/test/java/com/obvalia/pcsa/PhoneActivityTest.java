/*
 * Tests PhoneActivity, which opens the phone, parent password or initial password dialog according
 * to the intent's "action" extra. It also covers the ways CellActivity and CellAdminReceiver lead
 * to that screen. Each test builds activities with Robolectric, fills the dialog fields and clicks
 * their buttons. It then checks shared preferences, CellService's static flag, and the next
 * started activity or service.
 */
package com.obvalia.pcsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obvalia.pcsa.utils.StringUtils;
import com.obvalia.pcsa.view.PhoneActivity;
import com.obvalia.pcsa.view.dialog.EnterPasswordDialog;
import com.obvalia.pcsa.view.dialog.EnterPhoneDialog;
import com.obvalia.pcsa.view.dialog.InitPasswordDialog;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PhoneActivityTest extends PcsaTest {

    /**
     * The main looper is idled after setup so that fragments committed during setup are attached
     * before the tests look them up.
     */
    private ActivityController<PhoneActivity> phoneActivity(Intent intent) {
        ActivityController<PhoneActivity> controller = Robolectric.buildActivity(PhoneActivity.class, intent).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return controller;
    }

    private View dialogView(PhoneActivity activity, String tag) {
        return ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** The first resume opens the phone dialog; a 10-digit number is saved and fetches the configuration. */
    @Test
    public void firstRunRegistersPhone() throws Exception {
        startApi();
        // With no user registered, CellActivity starts PhoneActivity.
        Robolectric.buildActivity(CellActivity.class).setup();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(PhoneActivity.class.getName(), started.getComponent().getClassName());

        PhoneActivity activity = phoneActivity(started).get();
        View dialog = dialogView(activity, EnterPhoneDialog.DIALOG_TAG);
        EditText phone = dialog.findViewById(R.id.phone_input);
        // Dashes are stripped as the number is typed, leaving 9 digits. Submit stays disabled
        // until there are 10 digits, as with USER.
        phone.setText("555-123-456");
        assertEquals("555123456", phone.getText().toString());
        assertFalse(dialog.findViewById(R.id.submit).isEnabled());
        phone.setText(USER);
        assertTrue(dialog.findViewById(R.id.submit).isEnabled());
        dialog.findViewById(R.id.submit).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(USER, prefs().getPhoneNumber());
        assertTrue(prefs().getFirstInitFlag() > 0);

        // Submitting starts services. Running them fetches the configuration, whose first
        // whitelist title is "Mom", and registers for GCM.
        runStartedServices();
        assertEquals("Mom", Container.getInstance().getUserConfigManager().getUserConfig().getWhiteListNumbers().get(0).getTitle());
        assertTrue(Container.getInstance().getGcmHelper().isRegisteredForGCM());

        // Once the number is saved, a new CellActivity shows it in a toast instead of starting
        // PhoneActivity.
        Robolectric.buildActivity(CellActivity.class).setup();
        assertEquals("Phone number: " + USER, ShadowToast.getTextOfLatestToast());
    }

    /** The start action opens the password dialog, also in the running activity; the device admin starts it. */
    @Test
    public void startActionOpensPasswordDialog() throws Exception {
        registered(0);
        Intent start = new Intent(CellActivity.CELL_ACTIVITY_START_ACTION)
                .putExtra("action", PhoneActivity.PHONE_ACTIVITY_SHOW_ACTION1);
        // CellActivity started with this action forwards it by starting PhoneActivity with the
        // same "action" extra, which opens the password dialog.
        ActivityController<CellActivity> cell = Robolectric.buildActivity(CellActivity.class, start).setup();
        Intent forPassword = shadowOf(app()).getNextStartedActivity();
        assertEquals(PhoneActivity.PHONE_ACTIVITY_SHOW_ACTION1, forPassword.getStringExtra("action"));
        assertNotNull(phoneActivity(forPassword).get().getSupportFragmentManager().findFragmentByTag(EnterPasswordDialog.DIALOG_TAG));

        // The same intent delivered to the already running CellActivity also starts PhoneActivity.
        cell.newIntent(start);
        assertEquals(PhoneActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A request to disable device admin returns the confirmation text. It also starts
        // CellActivity with the start action and SHOW_ACTION1, so the parent password is asked
        // for.
        CharSequence confirm = new CellAdminReceiver().onDisableRequested(app(), new Intent());
        assertEquals(app().getString(R.string.disable_confirm), confirm);
        Intent fromAdmin = shadowOf(app()).getNextStartedActivity();
        assertEquals(CellActivity.CELL_ACTIVITY_START_ACTION, fromAdmin.getAction());
        assertEquals(PhoneActivity.PHONE_ACTIVITY_SHOW_ACTION1, fromAdmin.getStringExtra("action"));
    }

    /** A wrong code shows the error; the phone's code is accepted once; closing opens the admin settings. */
    @Test
    public void parentPasswordIsCheckedOnce() throws Exception {
        registered(0);
        // Expected code: wrap USER as "ab" + USER + "cd" and take its MD5. Characters 4 to 7 of
        // the result go between the same "ab" and "cd", giving eight characters.
        String code = "ab" + StringUtils.getHashMD5("ab" + USER + "cd").substring(4, 8) + "cd";
        Intent intent = new Intent().putExtra("action", PhoneActivity.PHONE_ACTIVITY_SHOW_ACTION1);
        ActivityController<PhoneActivity> controller = phoneActivity(intent);
        View dialog = dialogView(controller.get(), EnterPasswordDialog.DIALOG_TAG);
        EditText password = dialog.findViewById(R.id.editPassword);
        // Same length and wrapping but a wrong middle part, so the code is refused with a field
        // error and the flag stays false.
        password.setText("abzzzzcd");
        dialog.findViewById(R.id.btnYes).performClick();
        assertFalse(CellService.mPasswordAccepted);
        assertEquals(app().getString(R.string.error_parent_password_incorrect), password.getError().toString());

        password.setText(code);
        dialog.findViewById(R.id.btnYes).performClick();
        assertTrue(CellService.mPasswordAccepted);
        assertTrue(controller.get().isFinishing());
        // Destroying the finished activity opens the device admin settings screen, and no other
        // activity is started after it.
        controller.pause().stop().destroy();
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$DeviceAdminSettingsActivity", settings.getComponent().getClassName());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // A new PhoneActivity given the same code leaves mPasswordAccepted false.
        View again = dialogView(phoneActivity(intent).get(), EnterPasswordDialog.DIALOG_TAG);
        ((EditText) again.findViewById(R.id.editPassword)).setText(code);
        again.findViewById(R.id.btnYes).performClick();
        assertFalse(CellService.mPasswordAccepted);
    }

    /** SHOW_ACTION2 opens InitPasswordDialog, which a rotation keeps; it checks each field and saves phone, email and a salted hash. */
    @Test
    public void initPasswordSavesParentCredentials() throws Exception {
        Intent intent = new Intent().putExtra("action", PhoneActivity.PHONE_ACTIVITY_SHOW_ACTION2);
        ActivityController<PhoneActivity> controller = phoneActivity(intent);
        PhoneActivity before = controller.get();
        // recreate() rebuilds the activity as on rotation. The dialog fragment is restored rather
        // than added again, so exactly one fragment remains.
        controller.recreate();
        PhoneActivity activity = controller.get();
        assertFalse(before.isFinishing() || activity.isFinishing());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        View dialog = dialogView(activity, InitPasswordDialog.DIALOG_TAG);
        EditText phone = dialog.findViewById(R.id.editNumber);
        EditText email = dialog.findViewById(R.id.editEmail);
        EditText password = dialog.findViewById(R.id.editPassword);
        // Fields are checked in order phone, email, password, one error per click. Here 5 digits,
        // "parent@" and a 4-character password are each refused, and "abcde" is accepted.
        phone.setText("55512");
        dialog.findViewById(R.id.btnYes).performClick();
        assertNotNull(phone.getError());
        phone.setText(USER);
        email.setText("parent@");
        dialog.findViewById(R.id.btnYes).performClick();
        assertNotNull(email.getError());
        email.setText("parent@example.com");
        password.setText("abcd");
        dialog.findViewById(R.id.btnYes).performClick();
        assertNotNull(password.getError());
        // Nothing is saved while any field is invalid.
        assertNull(prefs().getParentHash());
        password.setText("abcde");
        dialog.findViewById(R.id.btnYes).performClick();
        assertEquals(USER, prefs().getPhoneNumber());
        assertEquals("parent@example.com", prefs().getParentEmail());
        String[] saltAndHash = prefs().getParentHash().split(":");
        assertEquals(StringUtils.getHashPBKDF2(USER + "parent@example.comabcde", Hex.decodeHex(saltAndHash[0])), saltAndHash[1]);
        assertTrue(activity.isFinishing());
    }
}
