/*
 * Small stand-in for Google Play services' location (play-services-location, and GoogleApiClient from
 * play-services-base), whose client connects only through the Play services app that the phone here
 * lacks. The client connects at once, and the fused API hands on the phone's own fixes from its
 * LocationManager (GPS provider).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(@Nullable Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {

        private final GoogleApiClient client;

        public Builder(@NonNull Context context) {
            client = new GoogleApiClient(context);
        }

        /**
         * The stand-in serves the location API alone, whichever is asked for.
         */
        public Builder addApi(@NonNull Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(@NonNull ConnectionCallbacks callbacks) {
            client.callbacks.add(callbacks);
            return this;
        }

        /**
         * Connecting never fails here, so the listener is never called.
         */
        public Builder addOnConnectionFailedListener(@NonNull OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<ConnectionCallbacks> callbacks = new ArrayList<>();
    private final Context context;
    private boolean connected;
    private final Runnable connecting = new Runnable() {
        @Override
        public void run() {
            connected = true;
            for (ConnectionCallbacks callback : new ArrayList<>(callbacks))
                callback.onConnected(null);
        }
    };

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Connects on the main looper, as the real client reports once Play services answer.
     */
    public void connect() {
        handler.removeCallbacks(connecting);
        handler.post(connecting);
    }

    public void disconnect() {
        handler.removeCallbacks(connecting);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
