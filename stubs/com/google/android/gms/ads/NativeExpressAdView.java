/* Stand-in for Google Mobile Ads' NativeExpressAdView (play-services-ads cannot run here): an
   empty FrameLayout, inflatable from layouts, whose loads always fail with "no fill" (see
   BaseAdView). */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
