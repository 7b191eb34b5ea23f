package com.example.clone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher activity of the app that the plugin tests clone (src/test/clone); CALLS notes what
 * the clone's components get.
 */
public class MainActivity extends Activity {
    public static final List<String> CALLS = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CALLS.add("main " + getIntent().getComponent().getClassName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CALLS.add("result " + requestCode + " " + resultCode + " " + data.getAction());
    }
}
