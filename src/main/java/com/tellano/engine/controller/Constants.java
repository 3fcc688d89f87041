/*
 * Holds the shared flag that TellanoPlatform checks before showing the toolbar on resume.
 */
package com.tellano.engine.controller;

public class Constants {

    /** Whether the floating toolbar is to be shown while the game is in front. */
    public static boolean toolBar_control = false;
}
