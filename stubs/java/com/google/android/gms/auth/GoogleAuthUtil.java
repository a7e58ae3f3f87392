// Stand-in for Google Play services' GoogleAuthUtil: tokens for the Google accounts on this device.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.util.Arrays;
import java.util.UUID;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        if (!Arrays.asList(accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)).contains(account)) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            // A random UUID is stored as the account's token, where Play services fetch a real
            // OAuth token.
            token = UUID.randomUUID().toString();
            accountManager.setAuthToken(account, scope, token);
        }
        return token;
    }
}
