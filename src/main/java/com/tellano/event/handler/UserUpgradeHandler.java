/*
 * Receives a guest upgrade's three possible endings from UserManager.
 */
package com.tellano.event.handler;

import com.tellano.entity.User;

public interface UserUpgradeHandler {

    void onUpgradeSuccess(User user);

    void onUpgradeFailed();

    void onUserCancel();
}
