/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), a renderer whose native
 * engine cannot load in a JVM: an image for a marker. This map draws no markers, so it keeps none.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
