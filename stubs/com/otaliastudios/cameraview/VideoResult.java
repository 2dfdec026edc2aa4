/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: a finished video and why it ended.
 */
package com.otaliastudios.cameraview;

/**
 * CameraView also has REASON_MAX_SIZE_REACHED (1) and getFile.
 */
public class VideoResult {
    public static final int REASON_USER = 0;
    public static final int REASON_MAX_DURATION_REACHED = 2;

    private final int terminationReason;

    VideoResult(int terminationReason) {
        this.terminationReason = terminationReason;
    }

    /** REASON_USER after stopVideo or close, REASON_MAX_DURATION_REACHED when the set length ran out. */
    public int getTerminationReason() {
        return terminationReason;
    }
}
