// Stand-in for the Google Mobile Ads banner, which no registry here serves: a plain view that takes
// the calls the app makes and never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A plain View here; the real AdView is a ViewGroup.
 */
public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // No ad is ever served, so nothing is loaded.
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
