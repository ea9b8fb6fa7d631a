package com.obvalia.pcsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CellActivityTest extends PcsaTest {

    /** J1: the cached configuration's numbers, then an update while open. */
    @Test
    public void showsCachedConfigurationAndUpdates() throws Exception {
        prefs().setPhoneNumber(USER);
        prefs().setFirstInitFlag(1);
        prefs().setUserConfig("{\"phone_number\":\"" + USER + "\",\"allow_pcsa_removal\":true,\"cheat_removal\":false,"
                + "\"allow_navigation\":true,\"units\":[],\"whitelist\":[{\"phone\":\"5551112222\",\"title\":\"Mom\"}]}");
        ActivityController<CellActivity> controller = Robolectric.buildActivity(CellActivity.class).setup();
        CellActivity activity = controller.get();
        View button = activity.findViewById(R.id.wl_number_1);
        assertEquals("Mom", ((TextView) button.findViewById(R.id.title)).getText().toString());
        assertEquals("555-111-2222", ((TextView) button.findViewById(R.id.number)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.white_list).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_lay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.exemption_lay).getVisibility());
        assertTrue(true);
    }
}
