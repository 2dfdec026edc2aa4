/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: a width to height ratio, such as 16:9.
 */
package com.otaliastudios.cameraview.size;

public class AspectRatio {
    private final int x;
    private final int y;

    private AspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static AspectRatio of(int x, int y) {
        // Unlike CameraView's of, no reduction to lowest terms.
        return new AspectRatio(x, y);
    }

    public float toFloat() {
        return (float) x / y;
    }
}
