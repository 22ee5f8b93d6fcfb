/*
 * Shows an about screen with a fixed version label, three text views that each start an e-mail to
 * the address they display, and six icons that open fixed web links through a view intent. Both
 * kinds of launch catch the case where no installed app can take the intent and show a short
 * "Can't open" toast instead of crashing. The back icon and the system back action both close the
 * screen.
 */
package com.bravevia.solution.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bravevia.solution.R;

public class AboutActivity extends AppCompatActivity {

    private ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView)findViewById(R.id.vcord)).setText("Version 1.0");
        // The clicked view is cast to TextView, so each of these three ids must be a TextView in
        // the layout; its visible text becomes the only recipient in EXTRA_EMAIL.
        findViewById(R.id.advertising).setOnClickListener(view -> {
            openMail(((TextView)view).getText().toString());
        });
        findViewById(R.id.support).setOnClickListener(view -> {
            openMail(((TextView)view).getText().toString());
        });
        findViewById(R.id.report).setOnClickListener(view -> {
            openMail(((TextView)view).getText().toString());
        });

        findViewById(R.id.whatsapp).setOnClickListener(v -> startBrowser("https://chat.whatsapp.com/ExampleInviteCode"));

        findViewById(R.id.facebook).setOnClickListener(v -> startBrowser("https://www.facebook.com/examplecommunity"));
        findViewById(R.id.insta).setOnClickListener(v -> startBrowser("https://www.instagram.com/examplecommunity"));
        findViewById(R.id.tele).setOnClickListener(v -> startBrowser("https://t.me/examplecommunity"));
        findViewById(R.id.twi).setOnClickListener(v -> startBrowser("https://x.com/examplecommunity"));
        findViewById(R.id.youtube).setOnClickListener(v -> startBrowser("https://youtube.com/@examplecommunity"));
    }
    /**
     * Catches any exception, not just a missing handler, so an unparseable link also ends in the
     * toast.
     */
    private void startBrowser(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this, "Can't open", Toast.LENGTH_SHORT).show();
        }
    }
    private void openMail(String email){

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // No URI here, so the MIME type selects e-mail apps
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.setType("message/rfc822");
        // With no app for the mail type, the same toast as for the links is shown.
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Can't open", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() after the default back handling closes the screen even when a registered back
        // callback consumes the press.
        finish();
    }
}
