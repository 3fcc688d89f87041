/*
 * Receives a login's three possible endings from UserManager.
 */
package com.tellano.event.handler;

import com.tellano.entity.User;

public interface UserLoginHandler {

    void onLoginSuccess(User user);

    void onLoginFailed();

    void onUserCancel();
}
