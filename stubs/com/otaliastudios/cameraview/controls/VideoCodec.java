/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: the encoder for videos; DEVICE_DEFAULT leaves it to the device.
 */
package com.otaliastudios.cameraview.controls;

public enum VideoCodec {
    DEVICE_DEFAULT,
    H_265
}
