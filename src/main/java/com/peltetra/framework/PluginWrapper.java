/*
 * Plug-ins register their callbacks here. The game activity calls the static on* methods, which
 * forward to each callback in the order it registered. postOnMainThread is how SdkHttp brings
 * results back to the main thread.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the lifecycle callback of every plug-in and hands the game activity's lifecycle on to them.
 */
public class PluginWrapper {

    /**
     * Static, so registrations last as long as the process; nothing removes them.
     */
    private static final List<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

    /**
     * Each plug-in registers its own callback; all of them are kept.
     */
    public static void setActivityCallback(IActivityCallback callback) {
        // There is no duplicate check: a callback registered twice is called twice per event.
        sCallbacks.add(callback);
    }

    public static void postOnMainThread(Runnable runnable) {
        // A new Handler on the main looper queues the runnable. It runs later on the main thread,
        // even when the caller is already there.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static List<IActivityCallback> callbacks() {
        // Dispatch iterates over a copy, so a callback that registers another during an event
        // causes no ConcurrentModificationException. The new one is first called on the next
        // event.
        return new ArrayList<IActivityCallback>(sCallbacks);
    }

    public static void onResume() {
        for (IActivityCallback callback : callbacks()) {
            callback.onResume();
        }
    }

    public static void onPause() {
        for (IActivityCallback callback : callbacks()) {
            callback.onPause();
        }
    }

    public static void onStart() {
        for (IActivityCallback callback : callbacks()) {
            callback.onStart();
        }
    }

    public static void onStop() {
        for (IActivityCallback callback : callbacks()) {
            callback.onStop();
        }
    }

    public static void onDestroy() {
        for (IActivityCallback callback : callbacks()) {
            callback.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : callbacks()) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
