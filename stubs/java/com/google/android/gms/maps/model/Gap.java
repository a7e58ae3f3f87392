// Stand-in for Google Maps' Gap pattern item.
package com.google.android.gms.maps.model;

/**
 * The length is dropped in this stub, unlike Google Maps, whose Gap keeps it.
 */
public final class Gap extends PatternItem {
    public Gap(float length) {
    }
}
