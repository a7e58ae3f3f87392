/*
 * Runs once after the splash delay and picks the first screen. When online, it opens MainActivity
 * if isUserLoggedIn reports true, and otherwise reveals the login buttons. When offline, it hides
 * those buttons, shows the connection layout and wires its retry button to RetryClickListener,
 * which repeats the same check.
 */
package welritor.com.kooki.welritor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

final class SplashRunnable implements Runnable {


    final LoginActivity activity;

    SplashRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.isNetworkAvailable()) {

            // Hidden first so the connection layout is not left showing alongside the login
            // buttons.
            activity.checkConnectionLayout.setVisibility(View.GONE);


            GravityDatabaseHelper db = new GravityDatabaseHelper(activity.getApplicationContext());

            boolean isLoggedIn = db.isUserLoggedIn();

            WelriTor.logDebug(activity.logTag, "is user loged in:" + isLoggedIn);

            if (isLoggedIn) {
                //after splash go to home activity page
                WelriTor.logDebug(activity.logTag, "started MainActivity and finshed SplashActivity");

                Intent i = new Intent(activity, MainActivity.class);

                activity.startActivity(i);

                activity.finish();

            } else {

                activity.loginLayout.setVisibility(View.VISIBLE);

            }

        } else {
            //not let the login actvity execute while the check int con is active

            activity.loginLayout.setVisibility(View.GONE);

            activity.checkConnectionLayout.setVisibility(View.VISIBLE);

            Button button = activity.findViewById(R.id.retry_button_login);

            // A new listener is attached each time this branch runs. The retry does nothing
            // further until the network is available.
            button.setOnClickListener(new RetryClickListener(activity));

        }
    }


}
