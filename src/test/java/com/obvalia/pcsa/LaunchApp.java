/*
 * Prints the text of the app's screens as it starts from the launcher, without asserting anything.
 * It resolves and builds the launcher activity, then builds the first activity that one started
 * and prints it along with its known dialogs. When the phone property is set, it types that number
 * into the phone dialog and submits it. It then runs the started services and builds the launcher
 * activity again, to show what a registered user sees. All output goes to standard output.
 */
package com.obvalia.pcsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalia.pcsa.view.dialog.EnterPasswordDialog;
import com.obvalia.pcsa.view.dialog.EnterPhoneDialog;
import com.obvalia.pcsa.view.dialog.InitPasswordDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as a user would, under Robolectric, with the CarKey API stand-in running, and
 * prints what each screen shows. Run through the README's start command; -Dphone=NUMBER types
 * that number into the first-run dialog.
 */
public class LaunchApp extends PcsaTest {

    @Test
    public void launch() throws Exception {
        startApi();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // The launcher activity is found through the package manager rather than named. Its class
        // is therefore taken from ResolveInfo, and the intent is pointed at that component.
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        print(Robolectric.buildActivity(main, launcher).setup().get());
        // Only the first activity started during setup is followed; when there is none, only the
        // launcher screen is printed.
        Intent next = shadowOf(app()).getNextStartedActivity();
        String phone = System.getProperty("phone");
        if (next != null && next.getComponent() != null) {
            FragmentActivity second = (FragmentActivity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            idle();
            print(second);
            Fragment phoneDialog = second.getSupportFragmentManager().findFragmentByTag(EnterPhoneDialog.DIALOG_TAG);
            if (phone != null && phoneDialog != null) {
                ((EditText) phoneDialog.getView().findViewById(R.id.phone_input)).setText(phone);
                phoneDialog.getView().findViewById(R.id.submit).performClick();
                // Submitting the number starts services that Robolectric does not run on its own.
                // Running them here lets the configuration be fetched before the launcher activity
                // is built again.
                runStartedServices();
                print(Robolectric.buildActivity(main, launcher).setup().get());
            }
        }
    }

    private void print(Activity activity) throws Exception {
        idle();
        // " (finishing)" marks an activity that finished itself during setup, such as one that
        // handed over to another screen.
        System.out.println("=== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof FragmentActivity) {
            // Only these three dialog tags are looked up; any other fragment is not printed.
            for (String tag : new String[] {EnterPhoneDialog.DIALOG_TAG, EnterPasswordDialog.DIALOG_TAG, InitPasswordDialog.DIALOG_TAG}) {
                Fragment dialog = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
                // A dialog fragment's view sits in its own window, not under the activity's decor
                // view, so it is printed separately with a deeper indent.
                if (dialog instanceof DialogFragment && dialog.getView() != null) {
                    System.out.println("  [dialog " + tag + "]");
                    print(dialog.getView(), "    ");
                }
            }
        }
    }

    private void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field shows its hint in brackets. When the hint is null this yields
            // "(null)", and such lines are dropped.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (!"(null)".equals(shown)) {
                System.out.println(indent + view.getClass().getSimpleName() + (view.isEnabled() ? ": " : " (disabled): ") + shown);
            }
        }
        // Children keep the parent's indent, so the printout is flat in layout order rather than
        // nested.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
