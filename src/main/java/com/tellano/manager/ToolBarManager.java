/*
 * Shows and hides the toolbar for TellanoPlatform's lifecycle calls; TellanoController releases
 * it.
 */
package com.tellano.manager;

/**
 * The floating toolbar.
 */
public interface ToolBarManager {

    void show();

    void hide();

    void release();
}
