/*
 * Stand-in for Google Sign-In (play-services-auth, a sign-in service, not rebuilt). The Google
 * account on this device is a setting: the system properties google.account.id, .email and .name
 * (no id: no account). The sign-in intent is answered by the host, as the account chooser would.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static boolean revoked;

    public Intent getSignInIntent(GoogleApiClient client) {
        // the chooser lets the user grant access again; a cancel there ends the caller's sign-in
        revoked = false;
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        String id = System.getProperty("google.account.id");
        GoogleSignInAccount account = id == null || revoked ? null : new GoogleSignInAccount(id,
                options.serverClientId == null ? null : options.serverClientId + ":" + id,
                options.email ? System.getProperty("google.account.email") : null,
                options.profile ? System.getProperty("google.account.name") : null);
        return new OptionalPendingResult<>(new GoogleSignInResult(account,
                account == null ? new Status(CommonStatusCodes.SIGN_IN_REQUIRED) : Status.RESULT_SUCCESS));
    }

    public void revokeAccess(GoogleApiClient client) {
        revoked = true;
    }
}
