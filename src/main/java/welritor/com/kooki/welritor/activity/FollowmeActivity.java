/*
 * Lets the user add a follower email through a dialog opened by a floating button. On the dialog's
 * Add press with a network present, it reads the stored email and auth token from the local SQLite
 * helper and shows a progress dialog. It then queues a Volley GET carrying those values as
 * headers, and both listeners only dismiss the dialog. Requests are tagged with logTag so that
 * onDestroy can cancel any still pending and dismiss the dialog.
 */
package welritor.com.kooki.welritor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.WelriTor;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowmeActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    private AlertDialog.Builder dialogBuilder;
    String logTag = "FollowmeActivity";
    List emailList = new ArrayList();
    private View dialogView;
    EditText emailEditText;
    private boolean flag = false;
    private Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followme);

        emailList.add("mygmail@gmail.com1");
        emailList.add("mygmail@gmail.com2");
        emailList.add("mygmail@gmail.com3");
        emailList.add("mygmail@gmail.com4");
        emailList.add("mygmail@gmail.com5");
        emailList.add("mygmail@gmail.com6");

        FloatingActionButton floatingActionButton_followme = (FloatingActionButton) findViewById(R.id.add_new_fallower);

        floatingActionButton_followme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new builder and a newly inflated layout are made on each tap, so every dialog
                // gets its own input view; the null parent is passed because the dialog, not the
                // activity, hosts that view.
                dialogBuilder = new AlertDialog.Builder(FollowmeActivity.this);
                LayoutInflater inflater =getLayoutInflater();
                dialogView = inflater.inflate(R.layout.askemail_dialog, null);
                dialogBuilder.setView(dialogView);
                // positive button text and listener
                dialogBuilder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Connectivity is checked when Add is pressed rather than when the dialog
                        // opens, so a connection lost in between is caught; without one only a
                        // Snackbar appears and no request is made.
                        if (isNetworkConnected())
                        {

                            // emailEditText is bound after the button listener is set but before
                            // show, so it is already set when this click fires.
                            String email_id = emailEditText.getText().toString();

                            // ProgressDialog.show both creates and displays the dialog; keeping it
                            // in the field lets the listeners and onDestroy reach it later.
                            progressDialog = ProgressDialog.show(FollowmeActivity.this, "Wait", "vefifying please wait", false);
                            progressDialog.show();

                            GravityDatabaseHelper sqliteDBHelper = new GravityDatabaseHelper(getApplicationContext());
                            // The helper's list is read by position: index 0 is the email and
                            // index 1 the auth token, matching the casts below.
                            List userEmailAndToken = sqliteDBHelper.getUserEmailAndToken();
                            // Both values are final so the anonymous request subclass can read
                            // them inside getHeaders.
                            final String fetched_authToken = (String) userEmailAndToken.get(1);
                            final String fetched_email = (String) userEmailAndToken.get(0);

                            String follow_me_url = WelriTor.apiBaseUrl+"";


                            // method 0 is GET
                            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, follow_me_url, null,
                                    new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {

                                                if (progressDialog.isShowing() || progressDialog!= null)
                                                    progressDialog.dismiss();

                                            progressDialog.dismiss();
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                            if (!progressDialog.isShowing() || progressDialog!= null)
                                                progressDialog.dismiss();



                                        }
                                    }) {
                                @Override
                                public Map<String, String> getHeaders() throws AuthFailureError {
                                    // Volley calls getHeaders when it sends the request, so each
                                    // send carries the stored token and email as custom headers
                                    // next to the JSON content type.
                                    Map<String, String> headers = new HashMap<>();
                                    headers.put("Content-type", "application/json");
                                    headers.put("auth_token", fetched_authToken);
                                    headers.put("email_id",fetched_email);
                                    return headers;
                                }
                            };
                            // Tagging with logTag ties the request to this screen, so
                            // cancelAll(logTag) in onDestroy drops it if the activity goes away
                            // first.
                            WelriTor.getInstance().addToRequestQueue(jsonObjectRequest, logTag);

                        }else
                        {
                            // The message is anchored to the snackbar_undo layout; a duration of 0
                            // is Snackbar.LENGTH_LONG.
                            Snackbar
                                    .make((RelativeLayout) FollowmeActivity.this.findViewById(R.id.snackbar_undo), "NO Connection ", 0).
                                    show();

                        }
                    }

                    });

                String title = "Add Email";
                // The input view is looked up inside the inflated dialog layout, not the activity,
                // since the field only exists there.
                emailEditText = (EditText) dialogView.findViewById(R.id.editemailedittext);
                dialogBuilder.setTitle(title);
                dialogBuilder.show();


            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_followme);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After the dialog is dismissed, cancelAll stops any queued request tagged for this
        // screen, so its listeners are not delivered afterwards.
        if(progressDialog !=null)
            progressDialog.dismiss();
        WelriTor.getInstance().getRequestQueue().cancelAll( logTag);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Back navigation happens only for an item whose title is null; an item titled "About
        // follow me" only writes a debug log, and any other item falls through to the default
        // handling.
        if (item.getTitle()==null){
            onBackPressed();
        }else if(!item.getTitle().equals("Remove") && item.getTitle().toString().equals("About follow me"))
        {
            Log.d(logTag, "called About follow me");
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, and the && short-circuit
     * keeps isConnected from being called on it, so the result is true only for a present,
     * connected network.
     */
    public final Boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        try {
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

}
