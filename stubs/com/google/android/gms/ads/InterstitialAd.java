/*
 * Stand-in for Google Mobile Ads' InterstitialAd (Google Play services, not served here): the code
 * only declares fields of this type, so it has no members.
 */
package com.google.android.gms.ads;

/**
 * No members here, unlike the SDK class, which is built from a Context and offers loadAd and show.
 */
public final class InterstitialAd {
}
