/*
 * Base type of the bus events; every subclass here prints Event{} through this toString.
 */
package com.zalredor.drivingrecorder.rx.event;

public abstract class Event {
    @Override
    public String toString() {
        return "Event{}";
    }
}
