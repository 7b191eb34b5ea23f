package com.norbelor.multiaccount;

import android.text.Editable;
import android.text.TextWatcher;

import com.norbelor.multiaccount.util.ToastUtils;

class RatingTextWatcher implements TextWatcher {
    final RatingActivity activity;

    RatingTextWatcher(RatingActivity activity) {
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
        // Input is capped at 140 characters, as on the feedback screen. The cursor is then moved
        // to the end.
        if (s.length() > 140) {
            ToastUtils.showMessage(activity, R.string.feedback_input_overflow);
            activity.feedbackInput.setText(s.subSequence(0, 140));
            activity.feedbackInput.setSelection(activity.feedbackInput.length());
        }
        // Submit depends on the chosen star only, so a rating may go without text.
        activity.updateSubmitState();
    }
}
