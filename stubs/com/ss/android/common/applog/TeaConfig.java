// Stand-in for the applog analytics SDK, which no registry serves: the settings TeaConfigBuilder makes.
package com.ss.android.common.applog;

public class TeaConfig {

    final String appName;
    final String channel;
    final int aid;

    TeaConfig(String appName, String channel, int aid) {
        this.appName = appName;
        this.channel = channel;
        this.aid = aid;
    }

    @Override
    public String toString() {
        return "{appName=" + appName + ", channel=" + channel + ", aid=" + aid + "}";
    }
}
