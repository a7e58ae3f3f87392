package welritor.com.kooki.welritor.activity;

import android.os.Bundle;
import android.widget.Toast;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.facebook.c.o;
import com.facebook.g;
import com.facebook.i;
import com.facebook.p;

/**
 * Receives the Facebook login outcome. Success starts a Graph profile request, while cancel and
 * error show toasts.
 */
final class FacebookLoginCallback implements g {


    final LoginActivity activity;

    FacebookLoginCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public final void a(Object result) {

        final o loginResult = (o) result;


        final com.facebook.a_2 accessToken = com.facebook.a_2.a();

        WelriTor.logDebug(activity.logTag, "facebook access token: " + accessToken);
        p graphRequest = p.a(accessToken, new FacebookProfileCallback(FacebookLoginCallback.this, loginResult));

        Bundle b = new Bundle();//fields for graph profile

        // FacebookProfileCallback needs name and email from these fields, or it shows the
        // permission toast.
        b.putString("fields", "email,name,link,gender,picture.width(60)");
        graphRequest.d = b;


        graphRequest.b();


    }


    @Override
    public final void a() {
        Toast.makeText(activity.getApplicationContext(), "Please signin to_timestamp continue", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void a(i error) {

        WelriTor.logDebug(activity.logTag, "error:" + error.toString());
        Toast.makeText(activity.getApplicationContext(), "Sign in failed. Please try again or use Google signin.", Toast.LENGTH_SHORT).show();

    }


}
