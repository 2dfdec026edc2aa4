/*
 * Field-free event that PowerConnectionReceiver and DesktopWidgetService post on RxBus.
 */
package com.zalredor.drivingrecorder.rx.event;

public class AutoRecChargeOffEvent extends Event {
    public AutoRecChargeOffEvent(){
    }
}
