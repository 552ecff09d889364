// Stand-in for the licence server client (com.licensing.client.check.LicenseChecker). No licence
// server can be reached here, so every check is refused: check() always calls onNotLicensed().
package com.licensing.client.check;

import android.content.Context;

public class LicenseChecker {

    private LicenseCallback callback;

    public LicenseChecker(Context context, String publicKey, byte[] salt) {
    }

    public void setCallback(LicenseCallback callback) {
        this.callback = callback;
    }

    /**
     * Always refuses the licence.
     */
    public void check() {
        if (callback != null) {
            callback.onNotLicensed();
        }
    }

    public void destroy() {
        callback = null;
    }
}
