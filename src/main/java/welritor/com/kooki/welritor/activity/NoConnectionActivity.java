/*
 * Shows a retry screen while there is no connection. Tapping retry shows a spinner and queues a
 * Volley GET for a public web page on the app's shared request queue. Any reply marks the
 * connection restored and, a second later, leaves through onBackPressed. A failure only hides the
 * spinner after a second, and a server error also changes the message.
 */
package welritor.com.kooki.welritor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.WelriTor;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.ServerError;
import com.android.volley.toolbox.StringRequest;

public class NoConnectionActivity extends AppCompatActivity {
    ProgressBar progressBar;
    TextView messageText;
    /**
     * Set only in the success path, just before the programmatic onBackPressed call, so
     * onBackPressed can tell a successful retry from the user pressing back.
     */
    boolean connectionRestored = false;
    String logTag = "NoConnectionActivity";
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super already finishes this screen. Unless the check succeeded, finishAffinity also
        // closes every activity below it in the task, so back from here leaves the app instead of
        // returning to the screen that needed the network.
        if(!connectionRestored)
            finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retry_net_connection_layout);


        messageText = (TextView) findViewById(R.id.retry_text);
        Button button = (Button) findViewById(R.id.retry_button);
        progressBar = (ProgressBar) findViewById(R.id.check_connection_progressbar);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                //check if google url can be reached
                StringRequest requestGoogle = new StringRequest("http://www.google.com", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        WelriTor.logDebug(logTag,"response from google:"+response);
                        // Any reply body counts as success. The one-second delay keeps the spinner
                        // up before this screen closes.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                connectionRestored = true;
                                onBackPressed();
                            }
                        }, 1000);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        }, 1000);

                        // Only a ServerError changes the message. Timeouts and other errors leave
                        // the text as it was, with just the spinner hidden.
                        if(error instanceof ServerError){
                            messageText.setText("The server could not be found try later");

                        }
                    }
                });
                WelriTor.getInstance().addToRequestQueue(requestGoogle);
            }
        });
    }
}
