/*
 * Watches the feedback text box, capping its text at 140 characters and enabling the commit button
 * only when the text holds something other than whitespace.
 */
package com.norbelor.multiaccount;

import android.text.Editable;
import android.text.TextWatcher;

import com.norbelor.multiaccount.util.ToastUtils;

class FeedbackTextWatcher implements TextWatcher {
    final FeedbackActivity activity;

    FeedbackTextWatcher(FeedbackActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Past 140 characters, a toast is shown, the text is cut to its first 140 and the cursor
        // moves to the end. The setText call runs this watcher again with the shorter text.
        if (s.length() > 140) {
            ToastUtils.showMessage(activity.context, R.string.feedback_input_overflow);
            activity.feedbackContent.setText(s.subSequence(0, 140));
            activity.feedbackContent.setSelection(activity.feedbackContent.length());
        }
        // Whitespace-only text, such as three spaces, trims to length 0 and leaves the button
        // disabled.
        activity.commitButton.setEnabled(activity.feedbackContent.getText().toString().trim().length() != 0);
    }
}
