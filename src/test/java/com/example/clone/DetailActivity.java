package com.example.clone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers the activity that started it with the result "done".
 */
public class DetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent("done"));
        finish();
    }
}
