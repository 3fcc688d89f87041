// Stand-in for the applog analytics SDK, which no registry serves: it records and logs what it is handed.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TeaAgent {

    /**
     * Every call the SDK was handed, in order: "init <config>", "pause", "resume", "register ...", "purchase ...".
     */
    public static final List<String> REPORTS = new ArrayList<String>();

    public static void record(String report) {
        Log.d("TeaAgent", report);
        REPORTS.add(report);
    }

    public static void init(TeaConfig config) {
        record("init " + config);
    }

    public static void onPause(Context context) {
        record("pause");
    }

    public static void onResume(Context context) {
        record("resume");
    }
}
