package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' InitializationStatus (not available here); a parameter type only. */
public class InitializationStatus {
}
