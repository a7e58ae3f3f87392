/*
 * Finishes a successful signup. It dismisses the dialog and, for status 200 or 304, saves the user
 * with the returned auth token and mobile number, then opens MainActivity and closes the login
 * screen.
 */
package welritor.com.kooki.welritor.activity;

import android.content.Intent;

import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class SignupSuccessListener implements Response.Listener<JSONObject> {

    final LoginActivity activity;
    final JSONObject jsonObject;

    SignupSuccessListener(LoginActivity loginActivity, JSONObject jsonObject) {
        this.activity = loginActivity;
        this.jsonObject = jsonObject;
    }

    @Override
    public final void onResponse(JSONObject response) {

        if (activity.progressDialog != null && activity.progressDialog.isShowing())
            activity.progressDialog.dismiss();


        WelriTor.logDebug(activity.logTag, "response:" + response.toString());

        // Any other success status, such as 201, leaves the user on the login screen with no
        // message.
        if (activity.responseCode == 200 || activity.responseCode == 304) {

            try {
                // All three keys must be present. A missing key throws JSONException, which is
                // only printed, so nothing is saved and the screen does not change.
                String email = response.getString("email_id");
                String gkey = response.getString("auth_token");
                String mobileNumber = response.getString("mobileNumber");

                if (mobileNumber.equals("NA")) {
                    // A returned "NA" is replaced by a fixed number string before saving.
                    mobileNumber = "9876543210";
                }


                // What gets saved is the body that was sent, together with the response's
                // auth_token and mobile number.
                GravityDatabaseHelper db = new GravityDatabaseHelper(activity.getApplicationContext());

                /**
                 * Entering user into your local database
                 */

                db.saveUserDetails(jsonObject, gkey, mobileNumber);

                //After signup go to MainActivity
                Intent i = new Intent(activity, MainActivity.class);
                activity.startActivity(i);


                activity.finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }
}
