/*
 * Shows a screen with a white-titled toolbar carrying an up arrow, above a vertical list whose
 * rows come from CarDetailsAdapter. Any options item press, the up arrow included, navigates back.
 * On destruction the progress dialog is dismissed if it exists and is showing.
 */
package welritor.com.kooki.welritor.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.adapter.CarDetailsAdapter;

public class CarDetailsActivity extends AppCompatActivity {
    String TAG = "CarDetailsActivity";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recycler_car_details = (RecyclerView) findViewById(R.id.car_details_recyclerview);
        // LinearLayoutManager stacks the rows in one vertical column; the adapter gets the
        // activity itself as its context.
        recycler_car_details.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recycler_car_details.setAdapter(new CarDetailsAdapter(this));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // progressDialog is not assigned in this class, so the null check guards the dismiss; a
        // showing dialog is dismissed here so it does not outlive its window.
        if (progressDialog != null)
        {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is not inspected, so every menu item is treated as back navigation before the
        // default handling runs.
        onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
