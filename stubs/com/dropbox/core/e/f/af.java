// Stand-in for the cloud storage client library (com.dropbox.core.e.f): the upload write mode.
package com.dropbox.core.e.f;

public enum af {
    /**
     * An existing file of the same path is replaced.
     */
    a
}
