/*
 * Runs the game activity. On creation it covers the screen with a launch image and starts the SDK,
 * and removeLaunchImage later takes the image away from any thread. Every lifecycle callback and
 * activity result is forwarded to PluginWrapper so the plug-ins follow the activity. It also
 * offers checks of whether the active network is Wi-Fi or mobile data.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peltetra.framework.PluginWrapper;

/**
 * The game's activity: shows the launch image until the SDK is set up, and hands its lifecycle to the plug-ins.
 */
public class AppActivity extends Activity {

    /**
     * Set in onCreate and read by removeLaunchImage, which therefore needs an activity to have
     * been created first.
     */
    private static AppActivity sInstance;
    private ImageView mLaunchImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        mLaunchImage = new ImageView(this);
        mLaunchImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mLaunchImage.setImageResource(getResources().getIdentifier("launch_image", "drawable", getPackageName()));
        // addContentView lays the image over any other content, and FIT_XY stretches it to fill
        // the screen.
        addContentView(mLaunchImage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        SdkUtil.initSDK(this);
    }

    private static boolean isConnected(Context context, int type) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // False with no active network, with one that is not connected, or with one of another
        // type; for example, on mobile data isWiFi gives false.
        return network != null && network.isConnected() && network.getType() == type;
    }

    public static boolean isWiFi(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isMobile(Context context) {
        return isConnected(context, ConnectivityManager.TYPE_MOBILE);
    }

    public static void removeLaunchImage() {
        final AppActivity activity = sInstance;
        // The view change runs on the UI thread, so callers on other threads can use this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes a second call do nothing.
                if (activity.mLaunchImage != null) {
                    ((ViewGroup) activity.mLaunchImage.getParent()).removeView(activity.mLaunchImage);
                    activity.mLaunchImage = null;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginWrapper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginWrapper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginWrapper.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginWrapper.onStop();
    }

    @Override
    protected void onDestroy() {
        // Plug-ins are told before the activity's own teardown, the reverse of the start calls,
        // which follow super.
        PluginWrapper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginWrapper.onActivityResult(requestCode, resultCode, data);
    }
}
