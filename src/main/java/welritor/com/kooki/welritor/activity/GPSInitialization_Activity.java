/*
 * Shows the GPS initialization layout and does nothing more at startup. onDestroy dismisses
 * progressDialog only when it exists and is still showing, so a dialog never outlives the screen.
 */
package welritor.com.kooki.welritor.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import welritor.com.kooki.welritor.R;

public class GPSInitialization_Activity extends AppCompatActivity {

    String logTag = "GPS Initialization_Activity";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpsinitialization);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog !=null)
        {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }
}
