package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' AdError (not available here); a parameter type only. */
public class AdError {
}
