/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: the platform camera API the view drives.
 */
package com.otaliastudios.cameraview.controls;

public enum Engine {
    CAMERA1,
    CAMERA2
}
