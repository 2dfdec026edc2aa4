/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), a renderer whose native
 * engine cannot load in a JVM: makes marker images.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        // The bitmap is dropped here and the descriptor holds no image, unlike the real SDK, whose
        // descriptor carries the bitmap to draw as the marker's icon.
        return new BitmapDescriptor();
    }
}
