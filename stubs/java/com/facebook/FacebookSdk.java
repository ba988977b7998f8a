// Stand-in for the Facebook SDK: only keeps the application context that App hands it.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /**
     * Returns null before sdkInitialize; the real SDK throws instead.
     */
    public static Context getApplicationContext() {
        return applicationContext;
    }
}
