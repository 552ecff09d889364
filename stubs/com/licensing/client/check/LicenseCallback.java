// Stand-in for the licence client's result callback (com.licensing.client.check.LicenseCallback).
// With the stand-in LicenseChecker only onNotLicensed is ever called.
package com.licensing.client.check;

public interface LicenseCallback {

    void onLicensed();

    void onError();

    void onNotLicensed();
}
