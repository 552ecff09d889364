// Stand-in for the cloud storage client library (com.dropbox.core.v2.files): the upload write mode.
package com.dropbox.core.v2.files;

public enum WriteMode {
    /**
     * An existing file of the same path is replaced.
     */
    OVERWRITE
}
