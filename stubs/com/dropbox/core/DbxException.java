// Stand-in for the cloud storage client library (com.dropbox.core): the error a request raises.
package com.dropbox.core;

/**
 * Raised by the stand-in client when a request fails: unknown or revoked token, missing path.
 */
public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }

}
