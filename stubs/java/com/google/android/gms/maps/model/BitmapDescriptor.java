// Stand-in for Google Maps' BitmapDescriptor: the stand-in map draws every marker as the same pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
