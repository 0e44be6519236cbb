package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' FullScreenContentCallback (not available here): the members the app overrides. */
public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
