// Stand-in for the Google Mobile Ads native express view: the same empty view as the AdView
// stand-in, taking loadAd and showing no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Real one extends BaseAdView, not AdView.
 */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
