/* Stand-in for RateThisApp (not served here): only the configuration the app sets, kept for the
   rate dialog's criteria (days since install, number of launches). */
package com.kobakei.ratethisapp;

public class RateThisApp {

    private static Config config;

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static class Config {
        private final int criteriaInstallDays;
        private final int criteriaLaunchTimes;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }
    }
}
