// Stand-in for the cloud storage client library (com.dropbox.core): stream helpers.
package com.dropbox.core.d;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class a_2 {

    /**
     * Closes the stream, ignoring any error.
     */
    public static void b(Closeable closeable) {
        if ( closeable != null ) {
            try {
                closeable.close();
            } catch ( IOException e ) {
                // ignored
            }
        }
    }

    public static void a(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ( (count = in.read(buffer)) != -1 ) {
            out.write(buffer, 0, count);
        }
    }

}
