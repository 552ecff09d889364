// Stand-in for the cloud storage client library (com.dropbox.core.util): stream helpers.
package com.dropbox.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtil {

    /**
     * Closes the stream, ignoring any error.
     */
    public static void closeInput(InputStream in) {
        if ( in != null ) {
            try {
                in.close();
            } catch ( IOException e ) {
                // ignored
            }
        }
    }

    public static void copyStreamToStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ( (count = in.read(buffer)) != -1 ) {
            out.write(buffer, 0, count);
        }
    }

}
