/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: a taken picture as JPEG bytes.
 */
package com.otaliastudios.cameraview;

/**
 * Only bytes; CameraView's also has size, rotation.
 */
public class PictureResult {
    private final byte[] data;

    PictureResult(byte[] data) {
        this.data = data;
    }

    /** The JPEG bytes, or null when the camera gave no image. */
    public byte[] getData() {
        return data;
    }
}
