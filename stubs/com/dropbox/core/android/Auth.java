// Stand-in for the cloud storage client library (com.dropbox.core.android): the login flow.
package com.dropbox.core.android;

import android.content.Context;

import com.dropbox.core.http.OkHttp3Requestor;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * The real flow opens the provider's login page; here the user is taken to have approved at once,
 * and the token is issued when the app asks for the result.
 */
public class Auth {

    private static String pendingAppKey = null;

    /**
     * Starts the login for the app key.
     */
    public static synchronized void startOAuth2Authentication(Context context, String appKey) {
        pendingAppKey = appKey;
    }

    /**
     * The token of the login started last, issued once (kept in the cloud folder so requests can
     * check it); null when no login was started.
     */
    public static synchronized String getOAuth2Token() {
        if ( pendingAppKey == null ) {
            return null;
        }
        pendingAppKey = null;
        String token = UUID.randomUUID().toString();
        OkHttp3Requestor requestor = new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient());
        try {
            List<String> tokens = requestor.readTokens();
            tokens.add(token);
            requestor.writeTokens(tokens);
        } catch ( IOException e ) {
            throw new IllegalStateException("login failed", e);
        }
        return token;
    }

}
