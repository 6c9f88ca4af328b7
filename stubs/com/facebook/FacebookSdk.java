/*
 * Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): the SDK's start, which
 * records the application's context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
