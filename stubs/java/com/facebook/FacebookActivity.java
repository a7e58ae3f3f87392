// Stand-in for the Facebook SDK's login page: the user types the Facebook account (name, email).
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Log in with Facebook");
        final EditText name = new EditText(this);
        name.setHint("Name");
        final EditText email = new EditText(this);
        email.setHint("Email");
        Button next = new Button(this);
        next.setText("Continue");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String person = name.getText().toString().trim();
                if (TextUtils.isEmpty(person)) {
                    name.setError("Enter a name");
                    return;
                }
                // Unlike the SDK, whose token comes from Facebook's login, this stub makes one
                // from the typed name and email, and an empty email is accepted.
                AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString(), person, email.getText().toString().trim()));
                setResult(RESULT_OK);
                finish();
            }
        });
        page.addView(title);
        page.addView(name);
        page.addView(email);
        page.addView(next);
        setContentView(page);
    }
}
