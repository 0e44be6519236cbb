package com.facebook.share.widget;

import android.app.Activity;

/**
 * Stand-in for the Facebook SDK's ShareDialog (not available here). The app creates one but
 * never shows it; sharing goes through Helper.FacebookAction.
 */
public class ShareDialog {
    public ShareDialog(Activity activity) {
    }
}
