/*
 * Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): a successful login.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
