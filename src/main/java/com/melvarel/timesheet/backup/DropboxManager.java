/*
 * Wraps the Dropbox v2 SDK for backup files. startLogin launches OAuth, and completeLogin saves
 * the returned token to preferences only if this instance started a login. isLinked builds a
 * DbxClientV2 from the stored token on first use. listDumpFiles, uploadFile and downloadFile each
 * call isLinked first, throw if no token is stored, and then work on names in the root path.
 * logout clears the stored token and revokes it on the server. Because authPending belongs to the
 * instance, completeLogin has an effect only on the object that called startLogin.
 */
package com.melvarel.timesheet.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.util.IOUtil;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.melvarel.timesheet.preference.TimesheetPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import lombok.SneakyThrows;

public class DropboxManager {

    private final Context context;
    private DbxClientV2 client;
    /**
     * Set by startLogin and cleared by every completeLogin, so a token is saved only once per
     * login attempt.
     */
    private boolean authPending = false;

    public DropboxManager(Context context) {
        this.context = context;
    }

    public void startLogin() {
        authPending = true;
        Auth.startOAuth2Authentication(context, "YOUR_DROPBOX_APP_KEY");
    }

    public void completeLogin() {
        try {
            // If no token is returned or no login is pending, the preferences stay unchanged.
            String accessToken = Auth.getOAuth2Token();
            if ( authPending && accessToken != null ) {
                try {
                    TimesheetPreferences.saveDropboxAuthKey(context, accessToken);
                } catch ( IllegalStateException e ) {
                    Log.i("Dropbox", "Error authenticating Dropbox", e);
                }
            }
        } finally {
            // Runs even if saving throws something other than IllegalStateException, so a failed
            // attempt never leaves the flag set.
            authPending = false;
        }
    }

    public void logout() {
        // Build the client from the stored token first, so a new instance unlinks on the server too
        isLinked();
        // Remove credentials from the session
        TimesheetPreferences.clearDropboxAuth(context);
        // The local token is cleared before the revoke call, so the app ends up logged out even
        // when the server call fails.
        if ( client != null ) {
            try {
                // Unlink on the server
                client.auth().tokenRevoke();
            } catch ( DbxException e ) {
                Log.e("Dropbox", "Unable to unlink Dropbox", e);
            }
            // A later login builds a new client with its new token
            client = null;
        }
    }

    /**
     * Returns true whenever a token is stored, building the client on first use; the token is not
     * checked with the server here. After logout() the client is cleared and this returns false
     * because the token is gone.
     */
    public boolean isLinked() {
        String accessToken = TimesheetPreferences.getDropboxAuthKey(context);
        if ( accessToken != null ) {
            if ( client == null ) {
                // Built once per instance; a token saved later is picked up only after logout sets
                // the client back to null.
                DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("timesheet")
                        .withHttpRequestor(new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient())).build();
                client = new DbxClientV2(requestConfig, accessToken);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns only names ending in ".dmp", sorted in descending string order; for example, "b.dmp"
     * comes before "a.dmp".
     */
    public List<String> listDumpFiles() throws Exception {
        if ( !isLinked() ) {
            throw new Exception("Dropbox: Something went wrong");
        }
        ArrayList<String> names = null;
        try {
            names = new ArrayList<String>();
            for ( Metadata entry : client.files().listFolder("").getEntries() ) {
                String name = entry.getName();
                if ( name.endsWith(".dmp") ) {
                    names.add(name);
                }
            }
            Collections.sort(names, new Comparator<String>() {
                public int compare(String o1, String o2) {
                    return o2.compareTo(o1);
                }
            });
        } catch ( Exception e ) {
            // Logged and rethrown, so callers such as BackupTask still record the failure.
            Log.e("Dropbox", "Dropbox: Something went wrong", e);
            throw e;
        }
        return names;
    }

    /**
     * SneakyThrows lets the checked exceptions below propagate without a throws clause, which is
     * why AbstractTransferTask.upload can call this without declaring them.
     */
    @SneakyThrows
    public void uploadFile(File file) {
        if ( !isLinked() ) {
            throw new Exception("Dropbox: Something went wrong");
        }
        try {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                Log.i("Dropbox", "Dropbox: The uploaded file's rev is: "
                        + client.files().uploadBuilder("/" + file.getName()).withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream).getRev());
            } finally {
                IOUtil.closeInput(inputStream);
            }
        } catch ( Exception e ) {
            Log.e("Dropbox", e.getMessage(), e);
            throw e;
        }
    }

    public void downloadFile(File file) throws Exception {
        // The name gets ".dmp" appended, so "backup" is saved locally as "backup.dmp" and fetched
        // from "/backup.dmp".
        file = new File(file + ".dmp");
        if ( !isLinked() ) {
            throw new Exception("Dropbox: Something went wrong");
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                Log.i("Dropbox", "Dropbox: The downloaded file's rev is: "
                        + client.files().download("/" + file.getName()).download(outputStream).getRev());
            } finally {
                outputStream.close();
            }
        } catch ( Exception e ) {
            Log.e("Dropbox", e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Scans every installed application for the Dropbox package name. The loop does not stop at a
     * match, but the result is the same.
     */
    public static boolean isAppInstalled(Context appContext) {
        List<ApplicationInfo> packages = appContext.getPackageManager()
                .getInstalledApplications(PackageManager.GET_META_DATA);
        boolean installed = false;
        for ( ApplicationInfo packageInfo : packages ) {
            if ( packageInfo.packageName.equals("com.dropbox.android") ) {
                installed = true;
            }
        }
        return installed;
    }

}
