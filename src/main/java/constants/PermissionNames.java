/*
 * Constant arrays of runtime permission names, each ready to pass whole to a single permission
 * request.
 */
package constants;

import android.Manifest;

/**
 * The permission groups the app asks for together.
 */
public class PermissionNames {

    /**
     * Fine is listed with coarse so one request covers both location precisions.
     */
    public static final String[] LOCATION = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * These two permissions also begin cameraPermissions and floatCameraPermissions, followed
     * there by the two from LOCATION.
     */
    public static final String[] CAMERA_AND_AUDIO = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    public static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * What the one-key recorder shortcut needs: the same as starting the recorder from the home
     * screen.
     */
    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * What the one-key floating recorder shortcut needs: the recorder's permissions plus drawing
     * over other apps.
     */
    public static final String[] floatCameraPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.SYSTEM_ALERT_WINDOW};
}
