/*
 * Single-constant enum whose only value, INSTANCE, is shared everywhere.
 */
package com.zalredor.drivingrecorder.rx;

public enum Irrelevant {
    INSTANCE;
}
