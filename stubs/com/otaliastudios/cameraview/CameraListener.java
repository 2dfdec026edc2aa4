/*
 * Stand-in for CameraView (com.otaliastudios.cameraview), a camera device the app drives through
 * a modified fork of the library: what the camera reports, each on the main thread. The fork adds
 * onWideAngleChanged, told when the lens is switched.
 */
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    public void onCameraOpened(CameraOptions options) {
    }

    public void onCameraClosed() {
    }

    public void onCameraError(CameraException exception) {
    }

    public void onPictureTaken(PictureResult result) {
    }

    public void onVideoTaken(VideoResult result) {
    }

    public void onVideoRecordingStart() {
    }

    public void onVideoRecordingEnd() {
    }

    public void onWideAngleChanged(boolean wideAngle) {
    }
}
