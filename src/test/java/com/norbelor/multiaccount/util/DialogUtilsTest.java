/*
 * Shows DialogUtils.showDialog three times on a Robolectric activity and closes it each time, with
 * the positive button, the negative button and back. click() builds listeners that log their name
 * followed by the which argument, so the log also checks which button constant each listener
 * received.
 */
package com.norbelor.multiaccount.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norbelor.multiaccount.R;
import com.norbelor.multiaccount.component.dialog.CompatAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {
    /**
     * One log shared by all three dialogs, so its final order shows which listener ran for each
     * way of closing.
     */
    private final List<String> events = new ArrayList<String>();

    private DialogInterface.OnClickListener click(final String name) {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                events.add(name + which);
            }
        };
    }

    /**
     * Each dialog gets the same title, message, positive and negative buttons and cancel listener.
     * No neutral button is given.
     */
    private CompatAlertDialog show(Activity activity) {
        return DialogUtils.showDialog(activity, "Thanks", "Rate us", "OK", click("ok"), "Cancel", click("cancel"),
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        events.add("back");
                    }
                });
    }

    @Test
    public void dialogShowsItsTextsAndItsButtonsAndBackCloseIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CompatAlertDialog dialog = show(activity);
        assertTrue(dialog.isShowing());
        assertEquals("Thanks", ((TextView) dialog.findViewById(R.id.alert_title)).getText().toString());
        assertEquals("Rate us", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // With no neutral text passed, that button stays hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(activity);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(activity);
        dialog.onBackPressed();
        // Pending main-looper work is run before the check, because back closes the dialog through
        // work posted there.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // -1 and -2 are the values of BUTTON_POSITIVE and BUTTON_NEGATIVE. Back calls only the
        // cancel listener, so it adds no button entry.
        assertEquals("[ok-1, cancel-2, back]", events.toString());
    }
}
