/*
 * Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): why a request failed.
 */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
