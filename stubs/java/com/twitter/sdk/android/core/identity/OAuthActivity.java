// Stand-in for Twitter Kit's authorization page: the user types the Twitter account (screen name).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class OAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Authorize app to use your Twitter account");
        final EditText screenName = new EditText(this);
        screenName.setHint("Screen name");
        Button next = new Button(this);
        next.setText("Authorize app");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = screenName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    screenName.setError("Enter a screen name");
                    return;
                }
                // Any non-empty name is accepted without checking. The id is the lower-cased
                // name's hash with the sign bit cleared, so one name always maps to one id. Token
                // and secret are new random strings each time.
                setResult(RESULT_OK, new Intent().putExtra("screen_name", name)
                        .putExtra("user_id", (long) (name.toLowerCase().hashCode() & 0x7fffffff))
                        .putExtra("tk", UUID.randomUUID().toString()).putExtra("ts", UUID.randomUUID().toString()));
                finish();
            }
        });
        page.addView(title);
        page.addView(screenName);
        page.addView(next);
        setContentView(page);
    }
}
