// Stand-in for the cloud storage client library (com.dropbox.core): the request configuration.
package com.dropbox.core;

import com.dropbox.core.a.b_2;

/**
 * Client name and the requestor that carries the requests (in the stand-in: the cloud folder).
 */
public class j {

    public final String clientId;
    public final b_2 requestor;

    private j(String clientId, b_2 requestor) {
        this.clientId = clientId;
        this.requestor = requestor;
    }

    public static Builder a(String clientId) {
        return new Builder(clientId);
    }

    public static class Builder {

        private final String clientId;
        private b_2 requestor = new b_2(b_2.a());

        Builder(String clientId) {
            this.clientId = clientId;
        }

        public Builder a(b_2 requestor) {
            this.requestor = requestor;
            return this;
        }

        public j a() {
            return new j(clientId, requestor);
        }
    }

}
