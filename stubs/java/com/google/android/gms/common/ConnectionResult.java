// Stand-in for Google Play services' ConnectionResult.
package com.google.android.gms.common;

public final class ConnectionResult {
    public String getErrorMessage() {
        return null;
    }
}
