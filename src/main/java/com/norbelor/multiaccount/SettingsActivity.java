/*
 * Settings screen showing the app version, a contact email and links to the terms and privacy
 * pages. One click listener handles all of them by view id: the version only reports a usage stat,
 * the contact panel opens a mail app through a mailto intent, and both links open a browser. The
 * toolbar's up arrow, delivered as android.R.id.home, closes the screen.
 */
package com.norbelor.multiaccount;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norbelor.multiaccount.support.stats.StatsReporter;
import com.norbelor.multiaccount.util.PackageHelper;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView verText = (TextView) findViewById(R.id.version_name);
        // The version text is the installed package's version name with a V prefix.
        verText.setText("V" + PackageHelper.getPackageVersionName(this, this.getPackageName()));
        verText.setOnClickListener(this);

        View panelView = findViewById(R.id.panel_contact);
        panelView.setOnClickListener(this);
        findViewById(R.id.tos_contact).setOnClickListener(this);
        findViewById(R.id.pp_contact).setOnClickListener(this);
        TextView emailView = (TextView)findViewById(R.id.email_address);
        // This displayed address and the one the contact click sends to in onClick are separate
        // literals, so a change must be made in both.
        String email = "feedback@support.example";
        emailView.setText(email);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.version_name) {
            StatsReporter.reportUsage("D0M");
        } else if (v.getId() == R.id.panel_contact) {
            String email = "feedback@support.example";
            sendEmail(email, "", "");
        } else if (v.getId() == R.id.tos_contact) {
            String tosUrl = "https://www.company.example/en/support/user-agreement/";
            PackageHelper.launchBrowserIntent(this, tosUrl);
        } else if (v.getId() == R.id.pp_contact) {
            String ppUrl = "https://www.company.example/en/support/privacy-policy/";
            PackageHelper.launchBrowserIntent(this, ppUrl);
        }
    }

    /**
     * Builds a mailto URI. The address is encoded, and subject and body are appended only when
     * they are non-null. With the empty strings onClick passes, the URI still carries empty
     * subject and body parameters.
     */
    private void sendEmail(String to, String subject, String content) {
        StringBuilder emailUri = new StringBuilder();
        emailUri.append("mailto:").append(Uri.encode(to));
        if (subject != null) {
            emailUri.append("?subject=").append(Uri.encode(Uri.encode(subject)));
            if (content != null) {
                emailUri.append("&body=").append(Uri.encode(Uri.encode(content)));
            }
        }
        String uri = emailUri.toString();
        // ACTION_SENDTO with a mailto URI is handled by mail apps. If none can take it, the
        // throwable is caught and nothing happens.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
        try {
            startActivity(intent);
        } catch (Throwable ignored) {
        }
    }
}
