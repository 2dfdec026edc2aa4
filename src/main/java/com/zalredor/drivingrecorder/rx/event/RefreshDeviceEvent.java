/*
 * Field-free event whose type alone is the message to subscribers.
 */
package com.zalredor.drivingrecorder.rx.event;

public class RefreshDeviceEvent extends Event {
    public RefreshDeviceEvent() {
    }
}
