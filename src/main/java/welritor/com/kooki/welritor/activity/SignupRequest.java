package welritor.com.kooki.welritor.activity;

import com.android.volley.i;
import com.android.volley.n;
import com.android.volley.toolbox.j;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST (Volley method 1) of the JSON body to the signup url.
 */
final class SignupRequest extends j {
    final LoginActivity activity;

    SignupRequest(LoginActivity loginActivity, String url, JSONObject jsonObject, n.b_2 listener, n.a_2 errorListener) {
        super(1, url, jsonObject, listener, errorListener);
        this.activity = loginActivity;
    }

    @Override
    protected final n<JSONObject> a(i response) {

        // keep the status code for the response listeners
        activity.responseCode = response.a;

        return super.a(response);
    }

    @Override
    public final Map<String, String> a() throws com.android.volley.a_2 {
        // Replaces the default headers, so only these two are sent.
        Map<String, String> headers = new HashMap<>();

        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");

        return headers;
    }

}
