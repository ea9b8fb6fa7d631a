package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play Services (not served by the package registries). Play Services are
 * there, unless a test's own call to setStatusForTesting says otherwise.
 */
public class GooglePlayServicesUtil {

    private static volatile int sStatus = ConnectionResult.SUCCESS;

    public static int isGooglePlayServicesAvailable(Context context) {
        // Ignores the context; the library checks the installed services.
        return sStatus;
    }

    /** For tests only. */
    public static void setStatusForTesting(int status) {
        sStatus = status;
    }
}
