// Stand-in for Google Play services' GoogleApiClient: an auto-managed client is connected once built.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    private final Context context;
    private boolean connected;

    GoogleApiClient(Context context, boolean connected) {
        this.context = context;
        this.connected = connected;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        public final Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManage = true;
            return this;
        }

        public final <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public final GoogleApiClient build() {
            // The client is connected at once when it is auto-managed, and never otherwise, since
            // there is no connect(). Play services connect asynchronously and follow the
            // activity's lifecycle.
            return new GoogleApiClient(context, autoManage);
        }
    }
}
