/* Stand-in for the Facebook mediation adapter of Google Mobile Ads (not served here): only the
   extras builder, whose Bundle carries the AdChoices icon setting. */
package com.google.ads.mediation.facebook;

import android.os.Bundle;

public class FacebookAdapter {

    public static final class FacebookExtrasBundleBuilder {
        private boolean nativeAdChoicesIconExpandable = true;

        public FacebookExtrasBundleBuilder setNativeAdChoicesIconExpandable(boolean expandable) {
            this.nativeAdChoicesIconExpandable = expandable;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("native_ad_choices_icon_expandable", nativeAdChoicesIconExpandable);
            return bundle;
        }
    }
}
