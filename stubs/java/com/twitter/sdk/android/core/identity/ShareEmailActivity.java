// Stand-in for Twitter Kit's ShareEmailActivity: the user types the email the account shares.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class ShareEmailActivity extends Activity {
    /**
     * Emails live only in this static map keyed by session id, so AccountService finds them only
     * within the same process.
     */
    private static final Map<Long, String> sharedEmails = new HashMap<>();
    private ResultReceiver resultReceiver;

    public static String sharedEmail(long sessionId) {
        return sharedEmails.get(sessionId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final long sessionId = getIntent().getLongExtra("session_id", 0);
        resultReceiver = getIntent().getParcelableExtra("result_receiver");
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Share your email address?");
        final EditText email = new EditText(this);
        email.setHint("Email");
        Button allow = new Button(this);
        allow.setText("Allow");
        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    email.setError("Enter an email");
                    return;
                }
                // Whatever is typed is stored and returned, and nothing checks that it is an
                // address the account owns.
                sharedEmails.put(sessionId, address);
                Bundle answer = new Bundle();
                answer.putString("email", address);
                resultReceiver.send(RESULT_OK, answer);
                finish();
            }
        });
        page.addView(title);
        page.addView(email);
        page.addView(allow);
        setContentView(page);
    }

    @Override
    public void onBackPressed() {
        Bundle answer = new Bundle();
        answer.putString("msg", "The user chose not to share their email address at this time.");
        resultReceiver.send(RESULT_CANCELED, answer);
        finish();
    }
}
