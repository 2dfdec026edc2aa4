/*
 * Field-free event; subscribers react to its type alone.
 */
package com.zalredor.drivingrecorder.rx.event;

//一像素页面关闭
public class OnePxActCloseEvent extends Event {
    public OnePxActCloseEvent(){
    }
}
