/*
 * Carries one registration result into UserRegisterHandler.handle, which treats code 0 as success
 * and any other code as failure.
 */
package com.tellano.event;

import com.tellano.entity.User;

/**
 * A registration's result: code 0 registered (with the new user), 1 failed.
 */
public class UserRegisterEvent {

    private final int code;
    private final User user;

    public UserRegisterEvent(int code, User user) {
        this.code = code;
        this.user = user;
    }

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }
}
