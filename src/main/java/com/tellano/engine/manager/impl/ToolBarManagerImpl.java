/*
 * Shows, hides and releases a floating tool bar view, creating the view lazily on the first show
 * that passes a draw-over-other-apps permission check. The check queries AppOpsManager.checkOp by
 * reflection and falls back to Settings.canDrawOverlays when that call throws. release destroys
 * the view and clears the reference, so the next show builds a new one.
 */
package com.tellano.engine.manager.impl;

import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;

import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.manager.ToolBarManager;
import com.tellano.ui.views.FloatView;

import java.lang.reflect.Method;

/**
 * Tellano ToolBar Manager Impl Class
 * 
 */
public final class ToolBarManagerImpl implements ToolBarManager {

	/**
	 * get context
	 */
	private Context mContext;
	/**
	 * Null until show creates it and again after release; hide does nothing while it is null.
	 */
	private FloatView mFloatView;

	public ToolBarManagerImpl(Context _context) {
		mContext = _context;
	}

	@Override
	public void hide() {
		if (mFloatView != null) {
			mFloatView.hide();
		}
	}

	@Override
	public void release() {
		if (mFloatView != null) {
			mFloatView.destroy();
		}
		mFloatView = null;
	}
	/**
	 * Checks through AppOpsManager whether the app may draw floating windows.
	 * 
	 * @return true if the operation is allowed
	 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	public boolean checkerFloatWindowPermission() {
		// Stays false when the app ops service is unavailable.
		boolean allowed = false;
		try {
			Object appOpsMgr = mContext.getSystemService(Context.APP_OPS_SERVICE);
			if (appOpsMgr != null) {
				// checkOp(int, int, String) is called by reflection
				Method checkOp = appOpsMgr.getClass().getMethod("checkOp", int.class, int.class, String.class);
				if (checkOp != null) {
					// op 24 is the system alert window op, 0 means allowed
					allowed = (Integer) checkOp.invoke(appOpsMgr, 24, Binder.getCallingUid(),
							mContext.getPackageName()) == 0;
				}
			}
		} catch (Exception e) {
			// the hidden method is blocked on newer platforms: ask the public API instead
			allowed = Settings.canDrawOverlays(mContext);
		}
		return allowed;
	}

	@Override
	public void show() {
		// The permission gate applies only when both the app's target SDK and the running device
		// are at API 23 or above; otherwise the view shows unchecked.
		if (TellanoController.getInstance().getContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
			// on API 23+ the floating window permission must be granted
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!checkerFloatWindowPermission()) {
					return;
				}
			}
		}
		// Set only once the permission gate is passed, before the view is shown.
		Constants.toolBar_control = true;
		if (mFloatView == null) {
			mFloatView = new FloatView(mContext);
		}
		if (mFloatView != null) {
			mFloatView.show();
		}
	}
}
