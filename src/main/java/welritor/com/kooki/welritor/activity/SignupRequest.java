/*
 * POSTs the signup JSON and records the HTTP status so the listeners can read it.
 */
package welritor.com.kooki.welritor.activity;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class SignupRequest extends JsonObjectRequest {
    final LoginActivity activity;

    SignupRequest(LoginActivity loginActivity, String url, JSONObject jsonObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, jsonObject, listener, errorListener);
        this.activity = loginActivity;
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        // keep the status code for the response listeners
        activity.responseCode = response.statusCode;

        // Volley calls this on its worker thread before delivering to SignupSuccessListener, so
        // the code is set by the time onResponse reads it. Error replies skip this method, which
        // is why SignupErrorListener stores the code itself.
        return super.parseNetworkResponse(response);
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // Replaces the default header map completely; only these two headers are sent.
        Map<String, String> headers = new HashMap<>();

        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");

        return headers;
    }

}
