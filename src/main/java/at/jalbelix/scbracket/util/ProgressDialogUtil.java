/*
 * Creates and shows a progress dialog on an activity and dismisses it later. A null activity gives
 * back a null dialog, and hideProgressDialog accepts that null, so callers can pass the returned
 * value straight back when done.
 */
package at.jalbelix.scbracket.util;

import android.app.Activity;
import android.app.ProgressDialog;

import at.jalbelix.scbracket.R;

/**
 * Shared class to deal with creating and hiding progress dialogs
 */
public class ProgressDialogUtil {
    public static ProgressDialog showProgressDialog(Activity context) {
        // This overload reads the default message from the activity before any null check, so it
        // needs a non-null activity.
        return showProgressDialog(context, context.getString(R.string.progressDialog_defaultMessage));
    }

    public static ProgressDialog showProgressDialog(Activity context, String text) {
        ProgressDialog progressDialog = null;

        // With a null activity nothing is shown and null is returned.
        if(context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(text);
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        return progressDialog;
    }

    public static void hideProgressDialog(ProgressDialog progressDialog) {
        // Dismissing only a showing dialog makes a repeated or null call do nothing.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

}
