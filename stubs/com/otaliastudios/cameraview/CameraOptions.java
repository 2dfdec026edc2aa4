/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: what the opened camera offers. The fork adds the zoom of the
 * wide-angle lens, below 1 when the phone has one.
 */
package com.otaliastudios.cameraview;

public class CameraOptions {
    private final float wideAngleZoom;

    CameraOptions(float wideAngleZoom) {
        this.wideAngleZoom = wideAngleZoom;
    }

    /** Zoom of the wide-angle lens: 1 when there is no lens wider than the main one. */
    public float getWideAngleZoom() {
        return wideAngleZoom;
    }
}
