// Stand-in for the cloud storage client library (com.dropbox.core.http): the requestor. Instead of a
// network service it keeps the account's files in a folder on this machine.
package com.dropbox.core.http;

import com.dropbox.core.DbxException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * The cloud folder is named by the system property "cloud.dir" (default: "timesheet-cloud" under
 * java.io.tmpdir). The account's files lie in it; the tokens issued at login are kept in its file
 * ".tokens", which no listing shows.
 */
public class OkHttp3Requestor {

    public static final String TOKENS = ".tokens";

    private final File folder;

    public OkHttp3Requestor(File folder) {
        this.folder = folder;
    }

    /**
     * The default folder, read from the setting each time.
     */
    public static File defaultOkHttpClient() {
        return new File(System.getProperty("cloud.dir",
                new File(System.getProperty("java.io.tmpdir"), "timesheet-cloud").getPath()));
    }

    public File getFolder() {
        return folder;
    }

    /**
     * The local file for a cloud path ("" is the root, "/x.dmp" a file in it).
     */
    public File resolve(String path) {
        folder.mkdirs();
        return path.length() == 0 || path.equals("/") ? folder : new File(folder, path.replaceFirst("^/", ""));
    }

    public synchronized List<String> readTokens() throws IOException {
        List<String> tokens = new ArrayList<String>();
        File file = new File(folder, TOKENS);
        if ( file.exists() ) {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ( (line = reader.readLine()) != null ) {
                    tokens.add(line);
                }
            } finally {
                reader.close();
            }
        }
        return tokens;
    }

    public synchronized void writeTokens(List<String> tokens) throws IOException {
        folder.mkdirs();
        Writer writer = new FileWriter(new File(folder, TOKENS));
        try {
            for ( String token : tokens ) {
                writer.write(token + "\n");
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Fails unless the token was issued at a login and not revoked since.
     */
    public void check(String token) throws DbxException {
        try {
            if ( token == null || !readTokens().contains(token) ) {
                throw new DbxException("invalid access token");
            }
        } catch ( IOException e ) {
            throw new DbxException(e.toString());
        }
    }

}
