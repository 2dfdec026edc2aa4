/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: whether the session is set up for pictures or for videos.
 */
package com.otaliastudios.cameraview.controls;

public enum Mode {
    PICTURE,
    VIDEO
}
