/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: which side of the phone the camera looks out of.
 */
package com.otaliastudios.cameraview.controls;

public enum Facing {
    BACK,
    FRONT
}
