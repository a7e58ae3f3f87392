/*
 * Receives the result of revoking Google access after a failed signup and only logs its status.
 */
package welritor.com.kooki.welritor.activity;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.ResultCallback;

final class RevokeResultCallback implements ResultCallback<Status> {


    final LoginActivity activity;

    RevokeResultCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onResult(Status status) {
        WelriTor.logDebug(activity.logTag, "revoke: " + status.toString());
    }


}
