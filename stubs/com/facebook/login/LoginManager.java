/*
 * Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt). The Facebook account on
 * this device is a setting: the system properties facebook.account.id, .name and .email (no id:
 * no account). The login screen is started for a result that the host answers: RESULT_OK makes
 * the account current, RESULT_CANCELED cancels.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final int REQUEST_CODE = 0xface;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String id = System.getProperty("facebook.account.id");
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (id == null) {
                callback.onError(new FacebookException("No Facebook account on this device"));
            } else {
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), id);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(id, System.getProperty("facebook.account.name")));
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent("com.facebook.login.LOGIN"), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
