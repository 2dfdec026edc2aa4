/*
 * Adds no code of its own; all behaviour is inherited from CameraRecorderActivity.
 */
package com.zalredor.drivingrecorder.activity;

public class CameraRecorderLanActivity extends CameraRecorderActivity {
}
