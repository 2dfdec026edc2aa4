/*
 * Holds one flag that is set when the event is built, and isSuccess returns exactly what the
 * poster passed in.
 */
package com.zalredor.drivingrecorder.rx.event;

/**
 * Posted once the ad SDK has finished starting, with whether it succeeded.
 */
public class AdInitResultEvent extends Event {
    private final boolean success;

    public AdInitResultEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
