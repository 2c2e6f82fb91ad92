// Stand-in for the Airbridge SDK (co.ab180.airbridge.AirbridgeConfig): the app's Airbridge settings.
package co.ab180.airbridge;

public class AirbridgeConfig {
    private final String appName;
    private final String appToken;
    private final long sessionTimeoutSeconds;
    private final int logLevel;

    private AirbridgeConfig(String appName, String appToken, long sessionTimeoutSeconds, int logLevel) {
        this.appName = appName;
        this.appToken = appToken;
        this.sessionTimeoutSeconds = sessionTimeoutSeconds;
        this.logLevel = logLevel;
    }

    @Override
    public String toString() {
        return "{appName=" + appName + ", appToken=" + appToken + ", sessionTimeoutSeconds="
                + sessionTimeoutSeconds + ", logLevel=" + logLevel + "}";
    }

    public static class Builder {
        private final String appName;
        private final String appToken;
        private long sessionTimeoutSeconds;
        private int logLevel;

        public Builder(String appName, String appToken) {
            this.appName = appName;
            this.appToken = appToken;
        }

        public Builder setSessionTimeoutSeconds(long sessionTimeoutSeconds) {
            this.sessionTimeoutSeconds = sessionTimeoutSeconds;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public AirbridgeConfig build() {
            return new AirbridgeConfig(appName, appToken, sessionTimeoutSeconds, logLevel);
        }
    }
}
