// Stand-in for the cloud storage client library (com.dropbox.core.e.f): a file's metadata.
package com.dropbox.core.e.f;

import java.io.File;

public class u {

    private final String name;
    private final String rev;

    public u(File file) {
        this.name = file.getName();
        this.rev = Long.toHexString(file.lastModified()) + Long.toHexString(file.length());
    }

    /**
     * The file name, without its folder.
     */
    public String a() {
        return name;
    }

    /**
     * The file's revision.
     */
    public String b() {
        return rev;
    }

}
