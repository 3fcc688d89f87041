/*
 * Keeps registration handlers in a list and calls each one for every event, in the order they were
 * added and on the caller's thread. No handler is ever removed.
 */
package com.tellano.event;

import com.tellano.event.handler.UserRegisterHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each registration event to the handlers registered for it.
 */
public class EventManager {

    private final List<UserRegisterHandler> mHandlers = new ArrayList<UserRegisterHandler>();

    public void addHandler(UserRegisterHandler handler) {
        mHandlers.add(handler);
    }

    public void dispatchEvent(UserRegisterEvent event) {
        for (UserRegisterHandler handler : mHandlers) {
            handler.handle(event);
        }
    }
}
