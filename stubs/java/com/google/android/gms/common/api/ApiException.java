// Stand-in for Google sign-in (not Google Play services): see GoogleSignIn.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super("Status " + statusCode);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatus() {
        return "Status{statusCode=" + statusCode + "}";
    }
}
