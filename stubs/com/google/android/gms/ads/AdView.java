/* Stand-in for Google Mobile Ads' banner AdView (play-services-ads cannot run here): an empty
   FrameLayout whose loads always fail with "no fill" (see BaseAdView). */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
