package com.eltabex;

import android.content.pm.PackageManager;

/**
 * What the host app tells the chat SDK at initialisation: its keys, the agent's token, the
 * environment and language. Built with Builder; the SDK keeps a copy in its store.
 */
public class HippoConfigAttributes {

    private String appType;
    private String appKey;
    private String authToken;
    private boolean hasAccessToken;
    private String provider;
    private boolean showLog;
    private String environment;
    private String lang;
    private String appName;
    private boolean isWhitelabel;
    private String deviceToken;
    private HippoAdditionalInfo additionalInfo;
    private boolean shareAllFiles;

    public String getAppType() {
        return appType;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * True when the token is already a chat access token rather than the host app's auth token.
     */
    public boolean hasAccessToken() {
        return hasAccessToken;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public String getEnvironment() {
        return environment;
    }

    public String getLang() {
        return lang;
    }

    public String getAppName() {
        return appName;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public boolean isShareAllFiles() {
        return shareAllFiles;
    }

    /**
     * The authority of the host app's FileProvider, through which the SDK shares files.
     */
    public String getProvider() {
        return provider;
    }

    public HippoAdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * The installed host app's version code, compared with the latest version the server knows;
     * 0 when it cannot be read.
     */
    public int getVersionCode() {
        HippoApplication app = HippoApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static class Builder {

        private final HippoConfigAttributes attributes = new HippoConfigAttributes();

        public Builder setAppType(String appType) {
            attributes.appType = appType;
            return this;
        }

        public Builder setAppSecretKey(String appSecretKey) {
            attributes.appKey = appSecretKey;
            return this;
        }

        public Builder setAuthToken(String authToken) {
            attributes.authToken = authToken;
            return this;
        }

        public Builder hasAccessToken(boolean hasAccessToken) {
            attributes.hasAccessToken = hasAccessToken;
            return this;
        }

        /**
         * Authority of the host app's FileProvider, for sharing files from the chat.
         */
        public Builder setProvider(String provider) {
            attributes.provider = provider;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            attributes.showLog = showLog;
            return this;
        }

        /**
         * One of "live", "beta-live", "test", "dev", "dev3003", "dev3004".
         */
        public Builder setEnvironment(String environment) {
            attributes.environment = environment;
            return this;
        }

        public Builder setLanguage(String lang) {
            attributes.lang = lang;
            return this;
        }

        public Builder setAppName(String appName) {
            attributes.appName = appName;
            return this;
        }

        public Builder setIsWhitelabel(boolean isWhitelabel) {
            attributes.isWhitelabel = isWhitelabel;
            return this;
        }

        public Builder setDeviceToken(String deviceToken) {
            attributes.deviceToken = deviceToken;
            return this;
        }

        public Builder setAdditionalInfo(HippoAdditionalInfo additionalInfo) {
            attributes.additionalInfo = additionalInfo;
            return this;
        }

        public HippoConfigAttributes build() {
            return attributes;
        }
    }
}
