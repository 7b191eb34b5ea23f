package com.norbelor.multiaccount;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norbelor.multiaccount.config.AppListController;

/**
 * The add-app screen: the host's apps, each one ticked while it has a clone. Its confirm button
 * leaves through back. An app named by extra_package_name is added at once.
 */
public class AddAppActivity extends AppCompatActivity {

    private AppListController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);
        controller = new AppListController(this, findViewById(R.id.add_app_content), false,
                getIntent().getStringExtra("extra_package_name"));
        controller.onCreate();
    }

    @Override
    public void onBackPressed() {
        setResult(controller.isAnythingChanged() ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }
}
