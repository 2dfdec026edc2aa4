/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), a renderer whose native
 * engine cannot load in a JVM: a circle the map keeps until it is removed.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class Circle {
    private final CircleOptions options;
    private final List<Circle> keptIn;

    public Circle(CircleOptions options, List<Circle> keptIn) {
        this.options = options;
        this.keptIn = keptIn;
    }

    /** Radius in metres. */
    public double getRadius() {
        return options.radius;
    }

    public void remove() {
        keptIn.remove(this);
    }
}
