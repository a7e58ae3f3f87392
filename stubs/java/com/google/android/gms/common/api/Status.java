// Stand-in for Google Play services' Status.
package com.google.android.gms.common.api;

/**
 * Only a code; Play services' Status also carries a resolution.
 */
public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public final boolean isSuccess() {
        return statusCode <= 0;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final Status getStatus() {
        return this;
    }
}
