/* Stand-in for the Chartboost mediation adapter of Google Mobile Ads (not served here): only the
   extras builder, whose Bundle carries the framework name and version. */
package com.google.ads.mediation.chartboost;

import android.os.Bundle;

import com.chartboost.sdk.Chartboost;

public class ChartboostAdapter {

    public static final class ChartboostExtrasBundleBuilder {
        private Chartboost.CBFramework framework;
        private String frameworkVersion;

        public ChartboostExtrasBundleBuilder setFramework(Chartboost.CBFramework framework,
                                                          String version) {
            this.framework = framework;
            this.frameworkVersion = version;
            return this;
        }

        public Bundle build() {
            Bundle bundle = new Bundle();
            if (framework != null) {
                bundle.putString("framework", framework.name());
            }
            bundle.putString("framework_version", frameworkVersion);
            return bundle;
        }
    }
}
