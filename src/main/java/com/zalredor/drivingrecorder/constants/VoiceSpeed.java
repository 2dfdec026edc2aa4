/*
 * Lists five speech speeds, each pairing an int step from -2 to 2 with a float multiplier from 0.6
 * to 1.5 and a display label.
 */
package com.zalredor.drivingrecorder.constants;

public enum VoiceSpeed {
    VOICE_SPEED_VERY_SLOW(-2, 0.6f, "0.6倍"),
    VOICE_SPEED_SLOWDOWN(-1, 0.8f, "0.8倍"),
    VOICE_SPEED_NORMAL(0, 1.0f, "正常"),
    VOICE_SPEED_ACCELERATE(1, 1.2f, "1.2倍"),
    VOICE_SPEED_VERY_FAST(2, 1.5f, "1.5倍");

    private int speedType;
    private float speed;
    private String name;

    VoiceSpeed(int speedType, float speed, String name) {
        this.speedType = speedType;
        this.speed = speed;
        this.name = name;
    }

    /**
     * Returns the display label, which differs from the enum's built-in name(), since name()
     * returns the constant identifier.
     */
    public String getName() {
        return name;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSpeedType() {
        return speedType;
    }
}
