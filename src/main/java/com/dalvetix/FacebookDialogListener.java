/*
 * Receives the result of the Facebook login dialog for SpeedTestFeedbackFacebook. On success it
 * stores the access token and its expiry in the "facebook-credentials" shared preferences, then
 * posts the comment and closes the activity if a comment is waiting. On a Facebook error or a
 * dialog error it passes the auth-failed string id to runTask, and on cancel the auth-cancelled
 * id; each of these then closes the activity.
 */
package com.dalvetix;

import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.tm.prefs.local.PrefsEditor;
import com.tm.resources.StringIds;

final class FacebookDialogListener implements DialogListener {
    final SpeedTestFeedbackFacebook facebookActivity;

    FacebookDialogListener(SpeedTestFeedbackFacebook facebookActivity) {
        this.facebookActivity = facebookActivity;
    }

    @Override
    public final void onComplete(Bundle parameters) {
        SpeedTestFeedbackFacebook activity = facebookActivity;
        Facebook facebook = SpeedTestFeedbackFacebook.facebook;

        // Store the obtained session credentials
        PrefsEditor editor = new PrefsEditor(activity.getApplicationContext()
                .getSharedPreferences("facebook-credentials", 0));
        // The token and expiry are read from the shared static Facebook instance.
        editor.putString("access_token", facebook.getAccessToken());
        editor.putLong("expires_in", facebook.getAccessExpires());
        editor.commit();

        // With no pending comment the login is saved but the activity stays open.
        if (SpeedTestFeedbackFacebook.comment != null) {
            facebookActivity.postToFacebook();
            facebookActivity.finish();
        }
    }

    @Override
    public final void onFacebookError(FacebookError error) {
        facebookActivity.runTask(StringIds.radioopt_facebook_auth_failed);
        facebookActivity.finish();
    }

    @Override
    public final void onError(DialogError e) {
        facebookActivity.runTask(StringIds.radioopt_facebook_auth_failed);
        facebookActivity.finish();
    }

    @Override
    public final void onCancel() {
        facebookActivity.runTask(StringIds.radioopt_facebook_auth_cancelled);
        facebookActivity.finish();
    }
}
