// Stand-in for Google Maps' Marker: a pin kept on the stand-in map; changes redraw the map.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Marker {
    private final List<Marker> owner;
    private final View mapView;
    private LatLng position;
    private String title;
    private boolean visible = true;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, List<Marker> owner, View mapView) {
        this.owner = owner;
        this.mapView = mapView;
        position = options.position;
        title = options.title;
    }

    public void remove() {
        owner.remove(this);
        mapView.invalidate();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        mapView.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTitle(String title) {
        this.title = title;
        mapView.invalidate();
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        mapView.invalidate();
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * The flag is never cleared in this stub, unlike Google Maps, where opening another marker's
     * info window closes this one.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
        mapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
