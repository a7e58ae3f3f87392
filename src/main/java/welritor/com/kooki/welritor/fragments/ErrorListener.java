/*
 * Handles a failed social-feed request for SocialFeedFragment: it hides the progress bar, reopens
 * loading, records and logs the HTTP status when there is one, and on a 401 broadcasts a local
 * "logout" intent.
 */
package welritor.com.kooki.welritor.fragments;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import welritor.com.kooki.welritor.helper.WelriTor;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.FacebookSdk;

final class ErrorListener implements Response.ErrorListener {

    final SocialFeedFragment fragment;

    ErrorListener(SocialFeedFragment socialFeedFragment) {
        this.fragment = socialFeedFragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        fragment.progressBar.setVisibility(View.GONE);
        // loadFeed clears this flag when it queues a request, so without resetting it here no
        // further page could be requested after an error.
        fragment.readyToLoad = true;
        // When error.networkResponse is null, the error goes to WelriTor.handleVolleyError.
        if (error.networkResponse != null) {
            fragment.statusCode = error.networkResponse.statusCode;
            WelriTor.logDebug(fragment.tag,"statuscode in Socialfeed:" + fragment.statusCode);
            // A 401 status sends the logout broadcast, and the error is still logged afterwards.
            if(fragment.statusCode == 401){
                WelriTor.logDebug(fragment.tag,"called logout");
                Intent intent = new Intent("logout");
                LocalBroadcastManager.getInstance(FacebookSdk.getApplicationContext()).sendBroadcast(intent);

            }
            WelriTor.logVolleyError(error.networkResponse,fragment.tag);
        } else {
            WelriTor.handleVolleyError(error,FacebookSdk.getApplicationContext());
        }
    }
}
