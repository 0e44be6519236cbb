package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's entry point (not available here). Sharing goes through the
 * web share page (Helper.FacebookAction), so there is nothing to initialise.
 */
public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
