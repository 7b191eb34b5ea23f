/*
 * Rating screen: the user taps one of a row of stars, can type feedback, and submits both through
 * FeedbackSender, with this activity supplying content and rating as its callback. Star taps and
 * the submit button share one click handler. setRating keeps the foreground stars, the level text
 * and the submit button in step with currentRating. The rating is held 0-based and reported
 * 1-based. A successful send with rating "5" opens a dialog; any other rating thanks the user and
 * closes the screen.
 */
package com.norbelor.multiaccount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norbelor.multiaccount.support.feedback.FeedbackSender;
import com.norbelor.multiaccount.util.BitmapUtils;
import com.norbelor.multiaccount.util.DialogUtils;
import com.norbelor.multiaccount.util.NetworkUtils;
import com.norbelor.multiaccount.util.PackageHelper;
import com.norbelor.multiaccount.util.ToastUtils;

public class RatingActivity extends AppCompatActivity implements View.OnClickListener, FeedbackSender.FeedbackCallback {

    EditText feedbackInput;
    private TextView submitButton;

    private ViewGroup starsBackground;
    private ViewGroup starsForeground;
    private ImageView[] bgStars;
    private ImageView[] fgStars;

    /**
     * 0-based index of the chosen star. -1 means none is chosen, which keeps submit disabled and
     * makes getRating report "0".
     */
    private int currentRating = -1;
    private TextView ratingLevelText;
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rating);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.menu_rate);
        toolbar.setOnClickListener(new RatingBackClickListener(this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }

    private void initViews() {
        starsBackground = (ViewGroup)findViewById(R.id.icon_stars_bg);
        starsForeground = (ViewGroup)findViewById(R.id.icon_stars_fg);
        // Both star arrays are sized from the layouts' child counts, so the layout decides how
        // many stars there are. Every child must be an ImageView, or the cast throws.
        bgStars = new ImageView[starsBackground.getChildCount()];
        for (int i = 0; i < bgStars.length; i++) {
            bgStars[i] = (ImageView)starsBackground.getChildAt(i);
            bgStars[i].setOnClickListener( this);
        }
        fgStars = new ImageView[starsForeground.getChildCount()];
        for (int i = 0; i < fgStars.length; i++) {
            fgStars[i] = (ImageView)starsForeground.getChildAt(i);
            // Foreground stars start hidden, so only the background row shows until a rating is
            // set. Both rows send their clicks to onClick.
            fgStars[i].setVisibility(View.INVISIBLE);
            fgStars[i].setOnClickListener( this);
        }

        feedbackInput = (EditText) findViewById(R.id.feedback_content);
        feedbackInput.addTextChangedListener(new RatingTextWatcher(this));

        submitButton = (TextView) findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        updateSubmitState();

        ratingLevelText = (TextView)findViewById(R.id.rating_level);
        // A launch without the extra defaults to index 1, which is two stars. An out-of-range
        // value leaves the screen unrated.
        int rating = getIntent().getIntExtra("extra_rating", 1);
        if (rating >= 0 && rating < fgStars.length) {
            setRating(rating);
        }
    }

    final void updateSubmitState() {
        submitButton.setEnabled(currentRating >= 0);
    }

    private void setRating(int rating) {
        // A negative index, such as the -1 onClick passes for a view that is no star, does
        // nothing. So does tapping the current star again.
        if (rating < 0 || rating == currentRating) {
            return;
        }
        // A hidden tapped star raises the rating by showing stars 0 through rating. A visible
        // tapped star lowers it by hiding every star above it. With five stars and rating 3,
        // tapping index 1 hides indexes 2 to 4.
        if (fgStars[rating].getVisibility() != View.VISIBLE) {
            for (int j = 0; j <= rating; j++) {
                fgStars[j].setVisibility(View.VISIBLE);
            }
        } else {
            for (int j = rating + 1; j < fgStars.length; j++) {
                fgStars[j].setVisibility(View.INVISIBLE);
            }
        }
        currentRating = rating;
        updateSubmitState();
        // Indexes 0 to 4 map to five level texts, from strongly dislike to strongly like. Any
        // other index shows a blank.
        if (currentRating == 0) {
            ratingLevelText.setText(R.string.rating_page_rating_strongly_dislike);
        } else if (currentRating == 1) {
            ratingLevelText.setText(R.string.rating_page_rating_dislike);
        } else if (currentRating == 2) {
            ratingLevelText.setText(R.string.rating_page_rating_average);
        } else if (currentRating == 3) {
            ratingLevelText.setText(R.string.rating_page_rating_like);
        } else if (currentRating == 4) {
            ratingLevelText.setText(R.string.rating_page_rating_strongly_like);
        } else {
            ratingLevelText.setText(" ");
        }
    }

    @Override
    protected void onDestroy() {
        BitmapUtils.recycleBitmap(bitmap);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title) {
            this.finish();
            return;
        }
        if (view == submitButton) {
            // Sending needs a network. Without one, only a toast is shown and nothing is sent.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                ToastUtils.showMessage(this, R.string.feedback_msg_network_disconnected);
            } else {
                new FeedbackSender(this, this).execute();
            }
        } else {
            // The clicked view is matched first against the background stars, then against the
            // foreground ones. A star at the same index in either row gives the same rating.
            int starIndex = -1;
            for (int j = 0; j < bgStars.length; j++) {
                if (bgStars[j] == view) {
                    starIndex = j;
                    break;
                }
            }
            if (starIndex < 0) {
                for (int j = 0; j < fgStars.length; j++) {
                    if (fgStars[j] == view) {
                        starIndex = j;
                        break;
                    }
                }
            }
            setRating(starIndex);
        }
    }

    @Override
    public void onSendSuccessful() {
        String rating = getRating();
        if (rating.equals("5")) {
            // Here the activity is not finished; the dialog's listeners receive this activity and
            // handle what comes next.
            DialogUtils.showDialog(this,
                    getString(R.string.feedback_msg_thanks),
                    getString(R.string.rating_dialog_simulate_gp_desc),
                    getString(R.string.ok),
                    new RatingMarketClickListener(this),
                    getString(R.string.cancel),
                    new RatingThanksClickListener(this),
                    new RatingThanksCancelListener(this));
        } else {
            ToastUtils.showMessage(this, R.string.feedback_msg_thanks);
            this.finish();
        }
    }

    @Override
    public void onSendFailed() {
        ToastUtils.showMessage(this, R.string.feedback_msg_send_failed);
    }

    @Override
    public String getFeedbackContent() {
        return feedbackInput.getText().toString();
    }

    @Override
    public String getContact() {
        // This screen sends no contact, images or sub-model; the sender gets null for each.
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
        // Converts to 1-based: index 4 gives "5", and no selection (-1) gives "0".
        return String.valueOf(currentRating + 1);
    }

    public static void show(Context context) {
        Intent intent = new Intent(context, RatingActivity.class);
        PackageHelper.startActivitySafely(context, intent);
    }

    public static void show(Context context, int rating) {
        Intent intent = new Intent(context, RatingActivity.class);
        // The extra is a 0-based star index, read back in initViews under the same key.
        intent.putExtra("extra_rating", rating);
        PackageHelper.startActivitySafely(context, intent);
    }

}
