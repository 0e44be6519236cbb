package com.google.android.gms.ads.mediation;

/** Stand-in for Google Mobile Ads' MediationAdCallback (not available here): the members the app implements. */
public interface MediationAdCallback {
    void onAdOpened();

    void onAdClosed();

    void reportAdImpression();

    void reportAdClicked();
}
