/*
 * Handles the retry button of the offline layout. When the network is back, it repeats
 * SplashRunnable's choice: it goes to MainActivity for a stored login, or swaps the offline layout
 * for the login buttons.
 */
package welritor.com.kooki.welritor.activity;

import android.content.Intent;
import android.view.View;

import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

final class RetryClickListener implements View.OnClickListener {

    final LoginActivity activity;

    RetryClickListener(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }


    @Override
    public final void onClick(View v) {

        // While still offline the click does nothing, leaving the offline layout in place for
        // another try.
        if (activity.isNetworkAvailable()) {


            GravityDatabaseHelper db = new GravityDatabaseHelper(activity.getApplicationContext());

            boolean isLoggedIn = db.isUserLoggedIn();

            WelriTor.logDebug(activity.logTag, "is user loged in:" + isLoggedIn);

            if (isLoggedIn) {
                //after splash go to home activity page
                WelriTor.logDebug(activity.logTag, "started MainActivity and finshed SplashActivity");

                Intent i = new Intent(activity, MainActivity.class);

                activity.startActivity(i);

                // Finishing removes the login screen so the back button does not return to it.
                activity.finish();

            } else {

                //close the checkInternetConLayout
                activity.checkConnectionLayout.setVisibility(View.GONE);
                activity.loginLayout.setVisibility(View.VISIBLE);
            }


        }
    }
}
