// Stand-in for the Play services API failure (e.g. a cancelled sign-in).
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
