// Stand-in for Google Play services' sign-in page: the user types the Google account (name, email).
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.GoogleAuthUtil;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_EMAIL = "email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Sign in with Google");
        final EditText name = new EditText(this);
        name.setHint("Name");
        final EditText email = new EditText(this);
        email.setHint("Email");
        Button next = new Button(this);
        next.setText("Sign in");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = email.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    email.setError("Enter an email");
                    return;
                }
                // Adds the typed address to the device as a Google account, with no password and
                // no check, so GoogleAuthUtil.getToken then accepts it. Play services instead let
                // the user pick an existing, verified account.
                AccountManager.get(SignInHubActivity.this).addAccountExplicitly(new Account(address, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE), null, null);
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_NAME, name.getText().toString().trim()).putExtra(EXTRA_EMAIL, address));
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
