// Stand-in for the cloud storage client library (com.dropbox.core.v2.files): a file's metadata.
package com.dropbox.core.v2.files;

import java.io.File;

public class Metadata {

    private final String name;
    private final String rev;

    public Metadata(File file) {
        this.name = file.getName();
        this.rev = Long.toHexString(file.lastModified()) + Long.toHexString(file.length());
    }

    /**
     * The file name, without its folder.
     */
    public String getName() {
        return name;
    }

    /**
     * The file's revision.
     */
    public String getRev() {
        return rev;
    }

}
