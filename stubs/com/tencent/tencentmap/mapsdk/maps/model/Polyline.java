/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), a renderer whose native
 * engine cannot load in a JVM: a line the map keeps until it is removed.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.List;

public class Polyline {
    private final PolylineOptions options;
    private final List<Polyline> keptIn;

    public Polyline(PolylineOptions options, List<Polyline> keptIn) {
        this.options = options;
        this.keptIn = keptIn;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        keptIn.remove(this);
    }
}
