/*
 * Carries one flag that is fixed when the event is built, and subscribers read the new state from
 * isLoggedIn.
 */
package com.zalredor.drivingrecorder.rx.event;

/**
 * Posted when the user logs in or out (false also when the session has expired).
 */
public class LoginChangeEvent extends Event {
    private final boolean loggedIn;

    public LoginChangeEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }
}
