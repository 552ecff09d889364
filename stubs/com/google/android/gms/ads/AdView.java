// Stand-in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView): a plain,
// empty view that can be placed in XML layouts; it loads and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad network here: the request is ignored and the view stays empty.
     */
    public void loadAd(AdRequest request) {
    }
}
