// Stand-in for the ad service's banner view (ads are not rebuilt): a plain, empty View.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows nothing: there is no ad service. */
    public void loadAd(AdRequest request) {
    }
}
