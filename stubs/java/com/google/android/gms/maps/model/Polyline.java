// Stand-in for Google Maps' Polyline: a line kept on the stand-in map; changes redraw the map.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.List;

public final class Polyline {
    private final View mapView;
    private final List<LatLng> points;
    /**
     * Width and color are fixed at creation in this stub, while Google Maps' Polyline can change
     * them with setWidth and setColor.
     */
    private final float width;
    private final int color;
    private List<PatternItem> pattern;

    public Polyline(PolylineOptions options, View mapView) {
        this.mapView = mapView;
        points = options.points;
        width = options.width;
        color = options.color;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void setPattern(List<PatternItem> pattern) {
        this.pattern = pattern;
        mapView.invalidate();
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }
}
