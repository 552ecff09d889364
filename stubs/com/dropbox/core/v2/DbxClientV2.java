// Stand-in for the cloud storage client library (com.dropbox.core.v2): the client of one account.
package com.dropbox.core.v2;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.util.IOUtil;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;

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
public class DbxClientV2 {

    private final OkHttp3Requestor requestor;
    private final String token;

    public DbxClientV2(DbxRequestConfig config, String token) {
        this.requestor = config.requestor;
        this.token = token;
    }

    public DbxUserAuthRequests auth() {
        return new DbxUserAuthRequests();
    }

    public DbxUserFilesRequests files() {
        return new DbxUserFilesRequests();
    }

    public class DbxUserAuthRequests {

        /**
         * Revokes the client's token.
         */
        public void tokenRevoke() throws DbxException {
            requestor.check(token);
            try {
                List<String> tokens = requestor.readTokens();
                tokens.remove(token);
                requestor.writeTokens(tokens);
            } catch ( IOException e ) {
                throw new DbxException(e.toString());
            }
        }
    }

    public class DbxUserFilesRequests {

        /**
         * Downloads the file at the path.
         */
        public DbxDownloader download(String path) {
            // This stub checks the token and path only in download(out); the real download(path)
            // makes the request at once and throws there on failure.
            return new DbxDownloader(path);
        }

        /**
         * Lists the folder at the path.
         */
        public ListFolderResult listFolder(String path) throws DbxException {
            requestor.check(token);
            File folder = requestor.resolve(path);
            File[] files = folder.listFiles();
            if ( files == null ) {
                throw new DbxException("path not found: " + path);
            }
            List<Metadata> entries = new ArrayList<Metadata>();
            for ( File file : files ) {
                if ( !(folder.equals(requestor.getFolder()) && file.getName().equals(OkHttp3Requestor.TOKENS)) ) {
                    entries.add(new Metadata(file));
                }
            }
            return new ListFolderResult(entries);
        }

        /**
         * Uploads to the path.
         */
        public UploadBuilder uploadBuilder(String path) {
            return new UploadBuilder(path);
        }
    }

    /**
     * Here every entry comes in one result, without the cursor and more-pages flag of the real
     * result.
     */
    public static class ListFolderResult {

        private final List<Metadata> entries;

        ListFolderResult(List<Metadata> entries) {
            this.entries = entries;
        }

        public List<Metadata> getEntries() {
            return entries;
        }
    }

    public class UploadBuilder {

        private final String path;

        UploadBuilder(String path) {
            this.path = path;
        }

        /**
         * Sets the write mode; the stand-in knows only OVERWRITE.
         */
        public UploadBuilder withMode(WriteMode mode) {
            // The mode is ignored in this stub, so uploads always replace the file; the real
            // builder keeps the mode, whose library default, ADD, never overwrites.
            return this;
        }

        /**
         * Stores the stream's content at the path, replacing the file there.
         */
        public Metadata uploadAndFinish(InputStream in) throws DbxException, IOException {
            requestor.check(token);
            File file = requestor.resolve(path);
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                IOUtil.copyStreamToStream(in, out);
            } finally {
                out.close();
            }
            return new Metadata(file);
        }
    }

    public class DbxDownloader {

        private final String path;

        DbxDownloader(String path) {
            this.path = path;
        }

        /**
         * Writes the file's content to the stream.
         */
        public Metadata download(OutputStream out) throws DbxException, IOException {
            requestor.check(token);
            File file = requestor.resolve(path);
            if ( !file.isFile() ) {
                throw new DbxException("path not found: " + path);
            }
            InputStream in = new FileInputStream(file);
            try {
                IOUtil.copyStreamToStream(in, out);
            } finally {
                in.close();
            }
            return new Metadata(file);
        }
    }

}
