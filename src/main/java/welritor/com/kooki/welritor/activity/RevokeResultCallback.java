package welritor.com.kooki.welritor.activity;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Only logs the revoke status. A failed revoke is not retried and changes nothing in the error
 * flow.
 */
final class RevokeResultCallback implements ResultCallback {


    final LoginActivity activity;

    RevokeResultCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void onResult(Result result) {
        Status status = (Status) result;
        WelriTor.logDebug(activity.logTag, "revoke: " + status.toString());
    }


}
