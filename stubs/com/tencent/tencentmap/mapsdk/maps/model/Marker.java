/*
 * Stand-in for the Tencent map SDK (com.tencent.tencentmap.mapsdk.maps), a renderer whose native
 * engine cannot load in a JVM: a marker the map keeps, with its position, look, visibility and snippet. Showing its info
 * window asks the map's InfoWindowAdapter for the view.
 */
package com.tencent.tencentmap.mapsdk.maps.model;

public class Marker {

    /** What a marker asks of the map that keeps it. */
    public interface Owner {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);
    }

    private final MarkerOptions options;
    private final Owner owner;
    private boolean visible = true;

    public Marker(MarkerOptions options, Owner owner) {
        this.options = options;
        this.owner = owner;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            owner.hideInfoWindow(this);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        owner.hideInfoWindow(this);
    }

    /** Takes the marker off the map, with its info window. */
    public void remove() {
        owner.removeMarker(this);
    }
}
