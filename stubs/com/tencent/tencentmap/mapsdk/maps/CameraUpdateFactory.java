/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), a renderer whose native
 * engine cannot load in a JVM: makes camera changes. Fitting a box works out the centre and the largest zoom level at
 * which the box, in Web Mercator, fits the map view less the padding.
 */
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final float DEFAULT_ZOOM = 10f;
    private static final int TILE_SIZE = 256;

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((current, width, height) -> position);
    }

    /** Moves the centre and keeps zoom, tilt and bearing. */
    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((current, width, height) -> current == null
                ? new CameraPosition(target, DEFAULT_ZOOM, 0, 0)
                : new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int top, int right, int bottom) {
        return new CameraUpdate((current, width, height) -> {
            double north = mercator(bounds.northeast.latitude);
            double south = mercator(bounds.southwest.latitude);
            LatLng centre = new LatLng(Math.toDegrees(Math.atan(Math.sinh((north + south) / 2))),
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            float zoom = current == null ? DEFAULT_ZOOM : current.zoom;
            int usableWidth = width - left - right;
            int usableHeight = height - top - bottom;
            if (usableWidth > 0 && usableHeight > 0) {
                double spanX = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double spanY = (north - south) / (2 * Math.PI);
                double fit = Math.min(zoomFor(usableWidth, spanX), zoomFor(usableHeight, spanY));
                zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fit));
            }
            return new CameraPosition(centre, zoom, 0, 0);
        });
    }

    private static double mercator(double latitude) {
        double radians = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + radians / 2));
    }

    /** Zoom at which a span (a share of the world's width) takes pixels; the largest zoom if none. */
    private static double zoomFor(int pixels, double span) {
        if (span <= 0) {
            return MAX_ZOOM;
        }
        return Math.log(pixels / (TILE_SIZE * span)) / Math.log(2);
    }
}
