// Stand-in for the pttracker analytics SDK, which no registry serves: it records and logs what it is handed.
package com.pttracker.engine;

import android.content.Context;
import android.util.Log;

import com.pttracker.manager.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

public class PTPlatform {

    /**
     * Every call the SDK was handed, in order: "init", "resume", "stop", "user <type> <info>", "bi <type> <info>".
     */
    public static final List<String> REPORTS = new ArrayList<String>();
    private static PTPlatform sInstance;
    private final AnalyticsManager mAnalyticsManager = new AnalyticsManager();

    public interface PlatformInitCompleteCallback {
        void onPlatformInitComplete(int result);
    }

    public static void record(String report) {
        Log.d("PTPlatform", report);
        REPORTS.add(report);
    }

    /**
     * Reports 0 once started, 1 without a context.
     */
    public static void init(Context context, PlatformInitCompleteCallback callback) {
        if (context == null) {
            callback.onPlatformInitComplete(1);
            return;
        }
        sInstance = new PTPlatform();
        record("init " + PTRunConfig.SUBAPPID);
        callback.onPlatformInitComplete(0);
    }

    public static PTPlatform getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("PTPlatform is not initialised");
        }
        return sInstance;
    }

    public AnalyticsManager getAnalyticsManager() {
        return mAnalyticsManager;
    }

    public void onActivityResume() {
        record("resume");
    }

    public void onActivityStop() {
        record("stop");
    }
}
