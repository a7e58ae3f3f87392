/*
 * Shows the activity_settings layout and nothing more.
 */
package welritor.com.kooki.welritor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import welritor.com.kooki.welritor.R;

public class Settings_Activity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


    }
}
