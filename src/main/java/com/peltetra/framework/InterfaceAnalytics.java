/*
 * RSDKPlatform only calls logEvent(eventId, paramMap), with one of four event ids. For one event,
 * every loaded plug-in receives the same Hashtable of the game's values.
 */
package com.peltetra.framework;

import java.util.Hashtable;

/**
 * An analytics plug-in: RSDKPlatform hands every analytics event to each loaded one.
 */
public interface InterfaceAnalytics {

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void logError(String errorId, String message);

    void logEvent(String eventId);

    void logEvent(String eventId, Hashtable<String, String> paramMap);

    void logTimedEventBegin(String eventId);

    void logTimedEventEnd(String eventId);

    void setCaptureUncaughtException(boolean enabled);

    void setDebugMode(boolean debug);

    void setSessionContinueMillis(int millis);

    void startSession();

    void stopSession();
}
