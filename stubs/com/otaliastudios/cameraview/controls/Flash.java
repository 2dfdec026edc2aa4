/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: the flash mode.
 */
package com.otaliastudios.cameraview.controls;

/**
 * CameraView adds ON, AUTO, TORCH.
 */
public enum Flash {
    OFF
}
