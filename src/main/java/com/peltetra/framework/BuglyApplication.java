/*
 * Starts crash reporting when the application is created, using an app id, a debug flag and a
 * crash-test flag from the manifest's application meta-data. When the crash-test flag is set, a
 * test Java crash is raised right after initialisation. If the package cannot be found, the
 * exception is only printed.
 */
package com.peltetra.framework;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyApplication extends MultiDexApplication {

	@Override
	public void onCreate() {
		super.onCreate();

		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			String bugly_appid = appInfo.metaData.getString("bugly_appid");
			// Bundle.getBoolean returns false for an absent key, so both flags default to off.
			Boolean bugly_debug_mode = appInfo.metaData.getBoolean("bugly_debug_mode");
			Boolean bugly_crash_test = appInfo.metaData.getBoolean("bugly_crash_test");
			Log.d("bugly","**bugly:"+bugly_appid);
			Log.d("bugly","**bugly_debug_mode:"+bugly_debug_mode);
			Log.d("bugly","**bugly_crash_test:"+bugly_crash_test);
			CrashReport.initCrashReport(getApplicationContext(), bugly_appid, bugly_debug_mode);
			if(bugly_crash_test){
				Log.d("bugly","Bugly suicide process begin!");
				CrashReport.testJavaCrash();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
}
