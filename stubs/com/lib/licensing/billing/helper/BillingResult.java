// Stand-in for the store billing service's result (com.lib.licensing.billing.helper.BillingResult):
// a response code (0 = success) and a message.
package com.lib.licensing.billing.helper;

public class BillingResult {

    static final int OK = 0;
    static final int ERROR = 6;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
