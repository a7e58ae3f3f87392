// Stand-in for the Facebook SDK's AccessToken: a token for the account typed on FacebookActivity.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    final String name;
    final String email;

    AccessToken(String token, String name, String email) {
        this.token = token;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    /**
     * The SDK returns Facebook's user ID; this stub hashes name and email instead.
     */
    public String getUserId() {
        return String.valueOf((name + "/" + email).toLowerCase().hashCode() & 0x7fffffff);
    }
}
