package com.norbelor.multiaccount;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norbelor.multiaccount.support.feedback.FeedbackSender;
import com.norbelor.multiaccount.util.NetworkUtils;
import com.norbelor.multiaccount.util.ToastUtils;

/**
 * A free-text feedback page. Submit stays disabled until the text has a non-blank character.
 */
public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener, FeedbackSender.FeedbackCallback {

    Context context;
    EditText feedbackContent;
    TextView commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new FeedbackBackListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        feedbackContent = (EditText) findViewById(R.id.feedback_content);
        feedbackContent.addTextChangedListener(new FeedbackTextWatcher(this));
        commitButton = (TextView) findViewById(R.id.submit);
        commitButton.setOnClickListener(this);
        commitButton.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.showMessage(this, R.string.feedback_msg_network_disconnected);
        } else {
            new FeedbackSender(this, this).execute();
        }
    }

    @Override
    public void onSendSuccessful() {
        ToastUtils.showMessage(this, R.string.feedback_msg_thanks);
        this.finish();
    }

    @Override
    public void onSendFailed() {
        ToastUtils.showMessage(this, R.string.feedback_msg_send_failed);
    }

    @Override
    public String getFeedbackContent() {
        return feedbackContent.getText().toString();
    }

    @Override
    public String getContact() {
        return null;
    }

    @Override
    public String getFeedbackImages(Context context) {
        return null;
    }

    @Override
    public String getSubModel() {
        return null;
    }

    @Override
    public String getRating() {
        return null;
    }
}
