package com.xiaomi.metoknlp;

/** The caller's settings: the server that gives the real IP, and whether discovery runs. */
public class DiscoverConfig {

    private static final DiscoverConfig instance = new DiscoverConfig();
    private String serverUrl;
    private boolean discoverEnabled;

    public static DiscoverConfig getInstance() {
        return instance;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean isDiscoverEnabled() {
        return discoverEnabled;
    }

    public void setDiscoverEnabled(boolean discoverEnabled) {
        this.discoverEnabled = discoverEnabled;
    }
}
