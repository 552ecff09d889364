// Stand-in for the cloud storage client library (com.dropbox.core): the request configuration.
package com.dropbox.core;

import com.dropbox.core.http.OkHttp3Requestor;

/**
 * Client name and the requestor that carries the requests (in the stand-in: the cloud folder).
 */
public class DbxRequestConfig {

    public final String clientId;
    public final OkHttp3Requestor requestor;

    private DbxRequestConfig(String clientId, OkHttp3Requestor requestor) {
        this.clientId = clientId;
        this.requestor = requestor;
    }

    public static Builder newBuilder(String clientId) {
        return new Builder(clientId);
    }

    public static class Builder {

        private final String clientId;
        private OkHttp3Requestor requestor = new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient());

        Builder(String clientId) {
            this.clientId = clientId;
        }

        public Builder withHttpRequestor(OkHttp3Requestor requestor) {
            this.requestor = requestor;
            return this;
        }

        public DbxRequestConfig build() {
            return new DbxRequestConfig(clientId, requestor);
        }
    }

}
