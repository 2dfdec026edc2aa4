/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: a camera failure and its reason (1 the camera, 3 a video).
 */
package com.otaliastudios.cameraview;

public class CameraException extends RuntimeException {
    public static final int REASON_FAILED_TO_CONNECT = 1;
    public static final int REASON_VIDEO_FAILED = 3;

    private final int reason;

    public CameraException(int reason) {
        super("camera failure, reason " + reason);
        this.reason = reason;
    }

    public CameraException(Throwable cause, int reason) {
        super(cause);
        this.reason = reason;
    }

    public int getReason() {
        return reason;
    }
}
