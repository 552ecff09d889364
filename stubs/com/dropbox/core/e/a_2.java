// Stand-in for the cloud storage client library (com.dropbox.core.e): the client of one account.
package com.dropbox.core.e;

import com.dropbox.core.a.b_2;
import com.dropbox.core.e.f.af;
import com.dropbox.core.e.f.u;
import com.dropbox.core.h;
import com.dropbox.core.j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Every request checks the token against those issued at login; the files are those of the
 * requestor's folder.
 */
public class a_2 {

    private final b_2 requestor;
    private final String token;

    public a_2(j config, String token) {
        this.requestor = config.requestor;
        this.token = token;
    }

    public Auth a() {
        return new Auth();
    }

    public Files b() {
        return new Files();
    }

    public class Auth {

        /**
         * Revokes the client's token.
         */
        public void a() throws h {
            requestor.check(token);
            try {
                List<String> tokens = requestor.readTokens();
                tokens.remove(token);
                requestor.writeTokens(tokens);
            } catch ( IOException e ) {
                throw new h(e.toString());
            }
        }
    }

    public class Files {

        /**
         * Downloads the file at the path.
         */
        public Download a(String path) {
            return new Download(path);
        }

        /**
         * Lists the folder at the path.
         */
        public Listing b(String path) throws h {
            requestor.check(token);
            File folder = requestor.resolve(path);
            File[] files = folder.listFiles();
            if ( files == null ) {
                throw new h("path not found: " + path);
            }
            List<u> entries = new ArrayList<u>();
            for ( File file : files ) {
                if ( !(folder.equals(requestor.getFolder()) && file.getName().equals(b_2.TOKENS)) ) {
                    entries.add(new u(file));
                }
            }
            return new Listing(entries);
        }

        /**
         * Uploads to the path.
         */
        public Upload c(String path) {
            return new Upload(path);
        }
    }

    public static class Listing {

        private final List<u> entries;

        Listing(List<u> entries) {
            this.entries = entries;
        }

        public List<u> a() {
            return entries;
        }
    }

    public class Upload {

        private final String path;

        Upload(String path) {
            this.path = path;
        }

        /**
         * Sets the write mode; the stand-in knows only af.a (replace).
         */
        public Upload a(af mode) {
            return this;
        }

        /**
         * Stores the stream's content at the path, replacing the file there.
         */
        public u a(InputStream in) throws h, IOException {
            requestor.check(token);
            File file = requestor.resolve(path);
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                com.dropbox.core.d.a_2.a(in, out);
            } finally {
                out.close();
            }
            return new u(file);
        }
    }

    public class Download {

        private final String path;

        Download(String path) {
            this.path = path;
        }

        /**
         * Writes the file's content to the stream.
         */
        public u a(OutputStream out) throws h, IOException {
            requestor.check(token);
            File file = requestor.resolve(path);
            if ( !file.isFile() ) {
                throw new h("path not found: " + path);
            }
            InputStream in = new FileInputStream(file);
            try {
                com.dropbox.core.d.a_2.a(in, out);
            } finally {
                in.close();
            }
            return new u(file);
        }
    }

}
