/*
 * Handles a failed signup request. It dismisses the dialog, records the HTTP status when a
 * response exists and reports the error, then revokes Google access if the client is connected and
 * clears a social session.
 */
package welritor.com.kooki.welritor.activity;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SignupErrorListener implements Response.ErrorListener {

    final LoginActivity activity;

    SignupErrorListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {


        if (activity.progressDialog != null)
            activity.progressDialog.dismiss();

        if (volleyError.networkResponse != null) {
            activity.responseCode = volleyError.networkResponse.statusCode;

            // On 401, sessions are cleared here and again at the end. Facebook's logout empties
            // its token, so the second call can move on to signing out of Google.
            if (activity.responseCode == 401) {
                activity.clearSocialSessions();
            }

            WelriTor.logVolleyError(volleyError.networkResponse, activity.logTag);
        } else {

            // Without a network response there is no status code, so responseCode keeps its
            // previous value.
            WelriTor.handleVolleyError(volleyError, activity.getApplicationContext());

            WelriTor.logDebug(activity.logTag, "server is down please try after later");
        }


        if (activity.googleApiClient != null && activity.googleApiClient.isConnected()) {//revoke access of google

            com.google.android.gms.auth.api.Auth.GoogleSignInApi.revokeAccess(activity.googleApiClient).setResultCallback(new RevokeResultCallback(activity));

        }

        activity.clearSocialSessions();

    }
}
