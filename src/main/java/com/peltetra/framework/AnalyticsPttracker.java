/*
 * Forwards login, tutorial-step and heartbeat events from the game's analytics interface to the
 * PTPlatform analytics manager. The constructor reads the many_regions developer flag through
 * activateSwitch. When the flag is off, analyticsModel runs at once: it registers activity
 * resume/stop forwarding and calls PTPlatform.init. When the flag is on, that setup waits for the
 * first completed_login event. Each completed_login also stores the game user and server ids that
 * later heartbeat events reuse, so a heartbeat before any login sends null ids. The remaining
 * interface methods are empty or return fixed values.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.pttracker.engine.PTPlatform;
import com.pttracker.engine.PTRunConfig;
import com.pttracker.manager.AnalyticsManager;
import com.peltetra.framework.java.RSDK;

import java.util.Hashtable;

public class AnalyticsPttracker implements InterfaceAnalytics {

	private static final String LOG_TAG = "AnalyticsPttracker";
	private Context mContext;
	/**
	 * True while initialisation is still waiting for completed_login; logEvent clears it before
	 * running analyticsModel, so a later login does not initialise a second time.
	 */
	private boolean mIsActivation;
	/**
	 * Set by every completed_login and read by heartBeat; null until the first login.
	 */
	private String mGameUserId;
	private Boolean mIsInit;
	private String mServerId;
	public AnalyticsPttracker(Context context) {
		Log.d(LOG_TAG, "AnalyticsPttracker() ivoked!");
		this.mContext = context;
		mIsActivation = activateSwitch();
		// With many_regions enabled, initialisation waits for completed_login
		if (!mIsActivation) {
			analyticsModel();
		}
	}

	/**
	 * Returns true only when the developer info maps many_regions to exactly "true". A missing
	 * key, any other value, or an exception while reading (such as a null map) yields false.
	 */
	public static boolean activateSwitch() {
		boolean result = false;
		Hashtable<String, String> developerInfo = Wrapper.getDeveloperInfo();
		try {
			String many_regions = developerInfo.get("many_regions");
			if ("true".equals(many_regions)) {
				result = true;
			}

		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Registers the lifecycle callback before starting the platform, so resume and stop are
	 * forwarded from then on. It runs once, from either the constructor or the first
	 * completed_login.
	 */
	private void analyticsModel() {
		Log.d(LOG_TAG,
				"target sdk version ==== "
						+ mContext.getApplicationInfo().targetSdkVersion);
		setActivityCallback();
		initSDK();
	}

	/**
	 * Reports BI code 12 with the ids saved by the most recent completed_login and the sub-app id
	 * read from RSDK at call time.
	 */
	private void heartBeat() {
		AnalyticsManager.GameUserInfo gameInfo = new AnalyticsManager.GameUserInfo();
		gameInfo.gameUserId = mGameUserId;
		gameInfo.channelId = RSDK.getSubAppId();
		gameInfo.serverId = mServerId;
		PTPlatform.getInstance().getAnalyticsManager()
				.analyticsBI(12, gameInfo);
	}

	private void initSDK() {
		// Initialisation completes asynchronously, and the callback only logs: 0 counts as success
		// and every other result as failure.
		PTPlatform.init(mContext, new PTPlatform.PlatformInitCompleteCallback() {

			@Override
			public void onPlatformInitComplete(int result) {
				switch (result) {
				case 0:
					Log.d(LOG_TAG, "AnalyticspttrackSDK init success");
					break;
				default:
					Log.d(LOG_TAG, "AnalyticspttrackSDK init fail");
					break;
				}
			}
		});
	}

	private void setActivityCallback() {
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {

			}

			@Override
			public void onBackPressed() {

			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {

			}

			@Override
			public void onCreate(Bundle savedInstanceState) {

			}

			@Override
			public void onDestroy() {

			}

			@Override
			public void onNewIntent(Intent intent) {

			}

			@Override
			public void onPause() {

			}

			@Override
			public void onRestart() {

			}

			@Override
			public void onResume() {
				// Runtime exceptions from the platform are printed instead of being thrown into
				// the host activity's lifecycle.
				try {
					PTPlatform.getInstance().onActivityResume();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSaveInstanceState(Bundle outState) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onStop() {
				try {
					PTPlatform.getInstance().onActivityStop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {

			}
		});
	}

	@Override
	public String getPluginId() {
		// A fixed plugin id; both version getters return null.
		return "700005";
	}

	@Override
	public String getPluginVersion() {
		return null;
	}

	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public void logError(String errorId, String message) {

	}

	@Override
	public void logEvent(String eventId) {

	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		Log.d(LOG_TAG, "logEvent( " + eventId + ", " + paramMap
				+ " ) invoked!");
		// eventId must be non-null. paramMap is read only for completed_login and tutorial_step,
		// and any other id except heartbeat is ignored.
		if (eventId.equals("completed_login")) {
			String sub_app_id = paramMap.get("sub_app_id");
			// The sub-app id is overwritten only when present and non-empty, so a login without
			// one keeps the previous value. Because this runs before the deferred initialisation
			// below, PTPlatform.init is called with the new value already in place.
			if (sub_app_id != null && !sub_app_id.isEmpty()) {
				PTRunConfig.SUBAPPID = paramMap.get("sub_app_id");
			}
			if (mIsActivation) {// 判断初始化用哪种方式
				mIsActivation = false;
				analyticsModel();
			}
			mGameUserId = paramMap.get("game_user_id");
			mServerId = paramMap.get("server_id");
			AnalyticsManager.GameUserInfo gameInfo = new AnalyticsManager.GameUserInfo();
			gameInfo.gameUserName = paramMap.get("game_user_name");
			gameInfo.gameUserId = paramMap.get("game_user_id");
			gameInfo.serverId = paramMap.get("server_id");
			gameInfo.userId = paramMap.get("platform_user_id");
			gameInfo.registTime = paramMap.get("timestamp");
			gameInfo.channelId = paramMap.get("channel");
			// Reports the login with code 0; the registration time comes from the timestamp
			// parameter.
			PTPlatform.getInstance().getAnalyticsManager()
					.analyticsUser(0, gameInfo);
		} else if (eventId.equals("tutorial_step")) {
			// 完成新手教程
			AnalyticsManager.GameUserInfo gameInfo = new AnalyticsManager.GameUserInfo();
			gameInfo.gameUserId = paramMap.get("game_user_id");
			gameInfo.channelId = paramMap.get("channel");
			gameInfo.serverId = paramMap.get("server_id");
			// num_items wins when present and non-empty, otherwise step is used. For example,
			// {num_items=3, step=5} reports 3, while {step=5} reports 5.
			if (paramMap.get("num_items") != null
					&& !"".equals(paramMap.get("num_items"))) {
				gameInfo.firstexperienceStep = paramMap.get("num_items");
				Log.d(LOG_TAG, "old step ---> " + gameInfo.firstexperienceStep);
			} else {
				gameInfo.firstexperienceStep = paramMap.get("step");
				Log.d(LOG_TAG, "new step ---> " + gameInfo.firstexperienceStep);
			}
			PTPlatform.getInstance().getAnalyticsManager()
					.analyticsBI(11, gameInfo);
		} else if (eventId.equals("heartbeat")) {
			heartBeat();
		}

	}

	@Override
	public void logTimedEventBegin(String eventId) {

	}

	@Override
	public void logTimedEventEnd(String eventId) {

	}

	@Override
	public void setCaptureUncaughtException(boolean enabled) {

	}

	@Override
	public void setDebugMode(boolean debug) {

	}

	@Override
	public void setSessionContinueMillis(int millis) {

	}

	@Override
	public void startSession() {

	}

	@Override
	public void stopSession() {

	}

}
