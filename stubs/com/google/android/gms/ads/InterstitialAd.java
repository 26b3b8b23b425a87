// Stand-in for the Google Mobile Ads interstitial: no ad is ever served, so there is never one to
// show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
        Log.i("InterstitialAd", "show: no ad loaded");
    }
}
