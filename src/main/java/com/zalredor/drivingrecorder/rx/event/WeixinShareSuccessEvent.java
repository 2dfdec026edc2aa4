/*
 * Marker event carrying no data beyond its type.
 */
package com.zalredor.drivingrecorder.rx.event;

//分享到微信成功
public class WeixinShareSuccessEvent extends Event {
    public WeixinShareSuccessEvent(){
    }
}
