/*
 * Turns a registration event into one of two callbacks that a subclass supplies.
 */
package com.tellano.event.handler;

import com.tellano.entity.User;
import com.tellano.event.UserRegisterEvent;

public abstract class UserRegisterHandler {

    protected abstract void onRegisterSuccess(User user);

    protected abstract void onRegisterFailed();

    public void handle(UserRegisterEvent event) {
        // Any non-zero code is a failure, e.g. 1 or -1.
        if (event.getCode() == 0) {
            onRegisterSuccess(event.getUser());
        } else {
            onRegisterFailed();
        }
    }
}
