// Stand-in for Urban Airship SDK: the app keys and options handed to UAirship.takeOff; not the vendor's code.
package com.urbanairship;

/**
 * Options read by the push client. Kept only so takeOff has them; nothing is sent anywhere.
 */
public class AirshipConfigOptions {

    public String developmentAppKey;
    public String developmentAppSecret;
    public int developmentLogLevel;
    public String productionAppKey;
    public String productionAppSecret;
    public int productionLogLevel;
    public String gcmSender;
    public boolean inProduction;
    public boolean analyticsEnabled;

    public static class Builder {

        private final AirshipConfigOptions mOptions = new AirshipConfigOptions();

        public Builder setDevelopmentAppKey(String key) {
            mOptions.developmentAppKey = key;
            return this;
        }

        public Builder setDevelopmentAppSecret(String secret) {
            mOptions.developmentAppSecret = secret;
            return this;
        }

        public Builder setDevelopmentLogLevel(int level) {
            mOptions.developmentLogLevel = level;
            return this;
        }

        public Builder setProductionAppKey(String key) {
            mOptions.productionAppKey = key;
            return this;
        }

        public Builder setProductionAppSecret(String secret) {
            mOptions.productionAppSecret = secret;
            return this;
        }

        public Builder setProductionLogLevel(int level) {
            mOptions.productionLogLevel = level;
            return this;
        }

        public Builder setGcmSender(String sender) {
            mOptions.gcmSender = sender;
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            mOptions.inProduction = inProduction;
            return this;
        }

        public Builder setAnalyticsEnabled(boolean enabled) {
            mOptions.analyticsEnabled = enabled;
            return this;
        }

        public AirshipConfigOptions build() {
            return mOptions;
        }
    }
}
