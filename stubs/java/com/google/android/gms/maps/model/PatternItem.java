// Stand-in for Google Maps' PatternItem: one piece of a polyline's stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {
}
