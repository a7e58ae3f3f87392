/*
 * Collects eight text fields for a new car and sends nothing while any of them is blank after
 * trimming. It builds a JSON body with the device id at the top level and the other seven values
 * nested under "vehicleRef", then posts it to the devices endpoint with the stored user's email
 * and token as headers. The car is written to the local database and the screen finished only when
 * the server answers successfully. A 401 sends a local "logout" broadcast, and a failure with no
 * HTTP response at all goes to WelriTor.handleVolleyError.
 */
package welritor.com.kooki.welritor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.CarDetails;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new car. Save posts it to the server and, once accepted, stores it locally and
 * closes the form.
 */
public class RegisterActivity extends AppCompatActivity {

    String TAG = RegisterActivity.class.getSimpleName();
    // device id, nickname, registration number, manufacturer, model, variant, year, fuel type
    EditText[] fields;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        fields = new EditText[]{(EditText) findViewById(R.id.register_device_id),
                (EditText) findViewById(R.id.register_nickname), (EditText) findViewById(R.id.register_reg_no),
                (EditText) findViewById(R.id.register_manufacturer), (EditText) findViewById(R.id.register_model),
                (EditText) findViewById(R.id.register_variant), (EditText) findViewById(R.id.register_year),
                (EditText) findViewById(R.id.register_fuel_type)};
        Button saveButton = (Button) findViewById(R.id.register_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerCar();
            }
        });
    }

    /**
     * Every field is checked before anything is built; the first one that trims to "" (for example
     * "   ") shows the toast and returns, so no request is sent and nothing is stored.
     */
    void registerCar() {
        final String[] values = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // The trimmed value is what gets both sent and stored, so " KA01 " travels and is
            // saved as "KA01".
            values[i] = fields[i].getText().toString().trim();
            if (values[i].isEmpty()) {
                Toast.makeText(getApplicationContext(), "Please fill all the fields", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        JSONObject car = new JSONObject();
        try {
            JSONObject vehicle = new JSONObject();
            vehicle.put("nickName", values[1]);
            vehicle.put("vehicleRegNo", values[2]);
            vehicle.put("manufacturer", values[3]);
            vehicle.put("model", values[4]);
            vehicle.put("variant", values[5]);
            vehicle.put("manufacturedYear", values[6]);
            vehicle.put("fuelType", values[7]);
            // The device id sits beside vehicleRef as "_id", not inside it.
            car.put("_id", values[0]);
            car.put("vehicleRef", vehicle);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Index 0 is the email and index 1 the token; both are read once here and captured as
        // finals so the getHeaders override below can use them. A stored user is needed for these
        // two reads.
        List<String> emailAndToken = new GravityDatabaseHelper(getApplicationContext()).getUserEmailAndToken();
        final String email_id = emailAndToken.get(0);
        final String auth_token = emailAndToken.get(1);
        String url = WelriTor.apiBaseUrl + "/api/devices";
        WelriTor.logDebug(TAG, "requesting url :" + url);
        JsonObjectRequest jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, car, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                WelriTor.logDebug(TAG, "response from server:" + response.toString());
                // Arguments follow CarDetails' order, not the form's: values[0] device id, [2]
                // registration, [6] year, [1] nickname, [7] fuel, [3] manufacturer, [4] model, [5]
                // variant. Then "no data" as location, not live, four nulls for time, coordinates
                // and server timestamp, and not initialized.
                new GravityDatabaseHelper(getApplicationContext()).insertCars(Collections.singletonList(
                        new CarDetails(values[0], values[2], values[6], values[1], values[7], values[3], values[4],
                                values[5], "no data", false, null, null, null, null, false)));
                // Finishing only after the insert means the screen underneath can already read the
                // new car when it comes back.
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A non-null networkResponse means the server did answer with an HTTP status, so
                // connectivity is not the problem.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 401) {
                        // Any local receiver registered for "logout" is told the session is
                        // rejected; this screen itself then only logs the response.
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("logout"));
                    }
                    WelriTor.logVolleyError(error.networkResponse, TAG);
                } else {
                    // No response at all: handleVolleyError chooses between the no-connection
                    // screen and the server-down toast.
                    WelriTor.handleVolleyError(error, getApplicationContext());
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                headers.put("auth_token", auth_token);
                headers.put("email_id", email_id);
                return headers;
            }
        };
        // No tag is given, so the request carries WelriTor.TAG like every other untagged request.
        WelriTor.getInstance().addToRequestQueue(jsonObjRequest);
    }
}
