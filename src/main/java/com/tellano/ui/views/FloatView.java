/*
 * Puts the toolbar icon in its own window over the app. show adds it to the window manager once
 * and afterwards only toggles visibility, and destroy removes it.
 */
package com.tellano.ui.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tellano.utils.ResourcesUtil;

/**
 * The floating toolbar: the SDK's icon in a window over the game.
 */
public class FloatView {

    private final WindowManager mWindowManager;
    private final ImageView mIcon;
    /**
     * True while the icon is attached to the window manager, so addView and removeView never run
     * twice in a row.
     */
    private boolean mAdded;

    public FloatView(Context context) {
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mIcon = new ImageView(context);
        mIcon.setImageResource(ResourcesUtil.getDrawableId(context, "tellano_toolbar"));
    }

    public void show() {
        if (!mAdded) {
            // From API 26 on, overlays must use TYPE_APPLICATION_OVERLAY, and older versions take
            // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the game's window.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;
            mWindowManager.addView(mIcon, params);
            mAdded = true;
        }
        mIcon.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // Hides the icon but keeps its window, so a later show only makes it visible again.
        mIcon.setVisibility(View.GONE);
    }

    public void destroy() {
        if (mAdded) {
            mWindowManager.removeView(mIcon);
            mAdded = false;
        }
    }
}
