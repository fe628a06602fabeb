// Stand-in for Google Play services' GoogleApiClient: there is no sign-in service here. connect
// answers on the main thread with the result a test set through setConnectionResult; by default
// sign-in is required and there is no resolution to start.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private static volatile ConnectionResult connectionResult = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED);

    /** Test hook: the result of every later connect (a SUCCESS result connects). */
    public static void setConnectionResult(ConnectionResult result) {
        connectionResult = result;
    }

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean connecting;
    private volatile boolean connected;

    private final Runnable answer = new Runnable() {
        @Override public void run() {
            ConnectionResult result = connectionResult;
            connecting = false;
            connected = result.isSuccess();
            if (connected) {
                for (ConnectionCallbacks callbacks : connectionCallbacks) {
                    callbacks.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener listener : failedListeners) {
                    listener.onConnectionFailed(result);
                }
            }
        }
    };

    private GoogleApiClient(Builder builder) {
        connectionCallbacks = new ArrayList<ConnectionCallbacks>(builder.connectionCallbacks);
        failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
    }

    public void connect() {
        if (!connected && !connecting) {
            connecting = true;
            // Posts an answer instead of connecting to Play services, so the outcome is whatever
            // setConnectionResult last gave; onConnectionSuspended is never called here, though
            // the real client calls it when the service connection drops.
            handler.post(answer);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(answer);
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * Ignores the API, as addScope ignores the scope; the real builder records both for the
         * connection.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
