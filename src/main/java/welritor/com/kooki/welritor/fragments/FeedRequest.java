package welritor.com.kooki.welritor.fragments;

import com.android.volley.i;
import com.android.volley.n;
import com.android.volley.toolbox.j;

import java.util.HashMap;
import java.util.Map;

/**
 * Feed page request that sends the stored auth token and email as headers.
 */
final class FeedRequest extends j{

    final String authToken;
    final String emailId;
    final SocialFeedFragment fragment;

    /**
     * The constructor takes the token before the email, which is the order loadFeed passes them
     * in.
     */
    FeedRequest(SocialFeedFragment socialFeedFragment, String urlSocialFeed, n.b feedListener, n.a errorListener, String t, String e) {
        super(0, urlSocialFeed, null, feedListener, errorListener);
        this.fragment =socialFeedFragment;
        this.authToken = t;
        this.emailId = e;
    }

    // Keeps the HTTP status code for the response listener.
    @Override
    protected n a(i response) {
        fragment.statusCode = response.a;
        return super.a(response);
    }

    @Override
    public Map a() throws com.android.volley.a {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-type", "application/json");
        headers.put("auth_token", authToken);
        headers.put("email_id", emailId);
        return headers;
    }
}
