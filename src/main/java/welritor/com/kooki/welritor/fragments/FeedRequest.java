/*
 * Builds the authenticated GET request for one social-feed page. It passes FeedListener and
 * ErrorListener to Volley, sends the user's token and email as headers, and copies the HTTP status
 * into the fragment before the JSON is parsed and delivered.
 */
package welritor.com.kooki.welritor.fragments;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class FeedRequest extends JsonObjectRequest{

    final String authToken;
    final String emailId;
    final SocialFeedFragment fragment;

    FeedRequest(SocialFeedFragment socialFeedFragment, String urlSocialFeed, Response.Listener<JSONObject> feedListener, Response.ErrorListener errorListener, String t, String e) {
        // A null body makes this a plain GET; Volley calls the listeners with the parsed object or
        // with the error.
        super(Request.Method.GET, urlSocialFeed, null, feedListener, errorListener);
        this.fragment =socialFeedFragment;
        this.authToken = t;
        this.emailId = e;
    }

    // Keeps the HTTP status code for the response listener.
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Volley runs this on its network thread before delivering the result, which is how
        // FeedListener can check statusCode for 200 or 304.
        fragment.statusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // A new map is built on each call; auth_token and email_id are the values loadFeed read
        // from the local database.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-type", "application/json");
        headers.put("auth_token", authToken);
        headers.put("email_id", emailId);
        return headers;
    }
}
