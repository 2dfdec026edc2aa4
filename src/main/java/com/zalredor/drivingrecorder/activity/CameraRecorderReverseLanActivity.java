/*
 * Adds no members, so it behaves exactly as CameraRecorderActivity under its own activity class.
 */
package com.zalredor.drivingrecorder.activity;

public class CameraRecorderReverseLanActivity extends CameraRecorderActivity{
}
