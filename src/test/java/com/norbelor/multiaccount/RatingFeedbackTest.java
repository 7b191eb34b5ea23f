/*
 * Robolectric tests of the rating and feedback screens, run against the stub server that setUp
 * starts before each test. Each test builds RatingActivity or FeedbackActivity, clicks submit, and
 * checks three things: the latest toast, whether the screen finishes, and the last record the
 * feedback route appended to its file. In the no-network and stopped-server cases, nothing is
 * appended and the screen stays open. The last test sends a clone-added broadcast to MainActivity
 * so that the rating hint shows, then opens RatingActivity from one of the hint's stars.
 */
package com.norbelor.multiaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norbelor.multiaccount.component.dialog.CompatAlertDialog;
import com.norbelor.multiaccount.util.ChannelConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.FeedbackRoute;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RatingFeedbackTest {

    @Before
    public void setUp() throws Exception {
        // Submits post to this server, so it must be up before any screen sends;
        // aFailedSendKeepsTheScreenWithAToast depends on restarting it afterwards.
        StubServer.start();
    }

    /**
     * setup() takes the activity through create, start and resume. The star index goes in as
     * extra_rating and is zero-based, as the tests show: 3 is kept as rating "4", 4 is the
     * five-star case, and -1 selects no star.
     */
    private static RatingActivity rating(int star) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class).putExtra("extra_rating", star);
        return Robolectric.buildActivity(RatingActivity.class, intent).setup().get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Only the last kept line is parsed, so this returns the record of the most recent submit.
     * With an empty file, kept.get(-1) throws IndexOutOfBoundsException.
     */
    private static Map<String, String> lastFeedback() throws Exception {
        List<String> kept = Files.readAllLines(FeedbackRoute.kept().toPath());
        return StubServer.fields(kept.get(kept.size() - 1));
    }

    @Test
    public void fourStarsWithTextAreKeptAndTheScreenCloses() throws Exception {
        RatingActivity activity = rating(3);
        activity.feedbackInput.setText("four stars from a test");
        activity.findViewById(R.id.submit).performClick();
        // The send is asynchronous, so the test polls until the activity finishes before it reads
        // the toast and the kept record.
        MainScreenTest.waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_msg_thanks), toast());
        Map<String, String> kept = lastFeedback();
        assertEquals("4", kept.get("rating"));
        assertEquals("four stars from a test", kept.get("content"));
    }

    @Test
    public void fiveStarsShowTheDialogWhoseButtonOpensTheStore() throws Exception {
        // Installing a package with the store's package name lets the store intent be aimed at it,
        // which the getPackage assertion below expects.
        PackageInfo store = new PackageInfo();
        store.packageName = ChannelConfig.GOOGLE_PLAY_PACKAGE_NAME;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
        RatingActivity activity = rating(4);
        activity.findViewById(R.id.submit).performClick();
        // The dialog appears asynchronously. Waiting for the latest dialog to be a
        // CompatAlertDialog keeps the cast below from hitting an earlier dialog or null.
        MainScreenTest.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CompatAlertDialog);

        ((CompatAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.norbelor.multiaccount", market.getDataString());
        assertEquals(ChannelConfig.GOOGLE_PLAY_PACKAGE_NAME, market.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutNetworkAToastSaysSoAndNothingIsSent() throws Exception {
        // A null active network means the app sees no connection. The toast is asserted right
        // after the click with no wait, so this path answers on the spot.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The file's byte length is compared before and after the click; an unchanged length
        // proves no record was appended.
        long kept = FeedbackRoute.kept().length();
        RatingActivity activity = rating(2);
        activity.findViewById(R.id.submit).performClick();

        assertEquals(activity.getString(R.string.feedback_msg_network_disconnected), toast());
        assertEquals(kept, FeedbackRoute.kept().length());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedSendKeepsTheScreenWithAToast() throws Exception {
        RatingActivity activity = rating(2);
        // The server is stopped after the screen is built, so only the send fails. The finally
        // block restarts it even if the wait throws, so later tests find it running.
        StubServer.stop();
        try {
            activity.findViewById(R.id.submit).performClick();
            MainScreenTest.waitUntil(() -> activity.getString(R.string.feedback_msg_send_failed).equals(toast()));
        } finally {
            StubServer.start();
        }
        assertEquals(activity.getString(R.string.feedback_msg_send_failed), toast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void textOver140CharactersIsCutWithAToast() {
        // new char[150] is all NUL characters; replacing them gives 150 'x' characters, 10 over
        // the limit.
        String text = new String(new char[150]).replace('\0', 'x');
        RatingActivity rating = rating(2);
        rating.feedbackInput.setText(text);
        // The input is cut to 140 as the text is set, and the rating screen also shows the
        // overflow toast; only the rating screen's toast is checked.
        assertEquals(140, rating.feedbackInput.length());
        assertEquals(rating.getString(R.string.feedback_input_overflow), toast());

        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        feedback.feedbackContent.setText(text);
        assertEquals(140, feedback.feedbackContent.length());
    }

    @Test
    public void submitIsOnOnlyWithAStarOrWithText() {
        // With -1 no star is selected, so submit starts disabled; clicking child 0 of the star
        // row, the first star, enables it.
        RatingActivity rating = rating(-1);
        View submit = rating.findViewById(R.id.submit);
        assertFalse(submit.isEnabled());
        ((ViewGroup) rating.findViewById(R.id.icon_stars_bg)).getChildAt(0).performClick();
        assertTrue(submit.isEnabled());

        FeedbackActivity feedback = Robolectric.setupActivity(FeedbackActivity.class);
        assertFalse(feedback.commitButton.isEnabled());
        // Text of only spaces keeps the commit button disabled, so blank input counts as empty.
        feedback.feedbackContent.setText("   ");
        assertFalse(feedback.commitButton.isEnabled());
        feedback.feedbackContent.setText("a word");
        assertTrue(feedback.commitButton.isEnabled());
    }

    @Test
    public void feedbackIsSentAndKept() throws Exception {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        activity.feedbackContent.setText("feedback from a test");
        activity.commitButton.performClick();
        MainScreenTest.waitUntil(activity::isFinishing);

        assertTrue(activity.isFinishing());
        Map<String, String> kept = lastFeedback();
        assertEquals("feedback from a test", kept.get("content"));
        // Feedback sent from the plain feedback screen is kept with no rating field at all.
        assertNull(kept.get("rating"));
    }

    @Test
    public void afterACloneIsAddedTheMainScreenShowsTheHintOnceAndItsStarOpensRating() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = (ViewGroup) main.get().findViewById(android.R.id.content);
        int children = content.getChildCount();
        // Idling the main looper next delivers this clone-added broadcast to the running
        // MainActivity.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.dralerio.doirplugin.PACKAGE_ADDED", Uri.parse("package:com.example.clone")));
        shadowOf(Looper.getMainLooper()).idle();
        // The test shows the hint only after two pause/resume cycles plus a 3-second idle; it adds
        // exactly one child to the content view.
        main.pause().resume();
        main.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(children + 1, content.getChildCount());
        assertEquals(View.VISIBLE, content.findViewById(R.id.hint_hand).getVisibility());

        ((ViewGroup) content.findViewById(R.id.icon_stars_bg)).getChildAt(3).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("extra_rating", -1));
        assertEquals(children, content.getChildCount());
    }
}
