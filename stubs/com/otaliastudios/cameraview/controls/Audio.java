/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: whether videos record sound.
 */
package com.otaliastudios.cameraview.controls;

/**
 * CameraView adds MONO, STEREO.
 */
public enum Audio {
    OFF,
    ON
}
