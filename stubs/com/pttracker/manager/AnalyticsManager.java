// Stand-in for the pttracker analytics SDK, which no registry serves: it records and logs each report.
package com.pttracker.manager;

import com.pttracker.engine.PTPlatform;

/**
 * Reports are only logged and appended to PTPlatform.REPORTS, not sent; type and info go
 * unchecked.
 */
public class AnalyticsManager {

    public static class GameUserInfo {
        public String gameUserId;
        public String gameUserName;
        public String serverId;
        public String userId;
        public String registTime;
        public String channelId;
        public String firstexperienceStep;

        @Override
        public String toString() {
            return "{gameUserId=" + gameUserId + ", gameUserName=" + gameUserName + ", serverId=" + serverId
                    + ", userId=" + userId + ", registTime=" + registTime + ", channelId=" + channelId
                    + ", firstexperienceStep=" + firstexperienceStep + "}";
        }
    }

    public void analyticsUser(int type, GameUserInfo info) {
        PTPlatform.record("user " + type + " " + info);
    }

    public void analyticsBI(int type, GameUserInfo info) {
        PTPlatform.record("bi " + type + " " + info);
    }
}
