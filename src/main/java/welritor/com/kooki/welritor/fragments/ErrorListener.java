package welritor.com.kooki.welritor.fragments;

import android.content.Intent;
import android.support.v4.c.e;
import android.view.View;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.android.volley.n;
import com.android.volley.s;
import com.facebook.m;

/**
 * On failure it hides the progress bar and restores readyToLoad so paging can resume. A 401 status
 * broadcasts a "logout" intent.
 */
final class ErrorListener implements n.a {

    final SocialFeedFragment fragment;

    ErrorListener(SocialFeedFragment socialFeedFragment) {
        this.fragment = socialFeedFragment;
    }

    @Override
    public void a(s socketResponse) {
        fragment.progressBar.setVisibility(View.GONE);
        fragment.readyToLoad = true;
        // When socketResponse.a is null, the error goes to showNetworkError.
        if (socketResponse.a != null) {
            fragment.statusCode = socketResponse.a.a;
            WelriTor.log(fragment.tag,"statuscode in Socialfeed:" + fragment.statusCode);
            if(fragment.statusCode == 401){
                WelriTor.log(fragment.tag,"called logout");
                Intent intent = new Intent("logout");
                e.a(m.f()).a(intent);

            }
            WelriTor.logErrorResponse(socketResponse.a,fragment.tag);
        } else {
            WelriTor.showNetworkError(socketResponse,m.f());
        }
    }
}
