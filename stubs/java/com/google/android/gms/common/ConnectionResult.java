// Stand-in for Google Play services' ConnectionResult.
package com.google.android.gms.common;

public final class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return null;
    }
}
