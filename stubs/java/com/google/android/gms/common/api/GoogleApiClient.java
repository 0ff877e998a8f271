// Stand-in for Play services' GoogleApiClient (a device service, not rebuilt here): it keeps the
// context that the location stand-in reads from.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    /**
     * Connects nothing, unlike Play services, which connects asynchronously.
     */
    public void connect() {
    }

    public void disconnect() {
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
