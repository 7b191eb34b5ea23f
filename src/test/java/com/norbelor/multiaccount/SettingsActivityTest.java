/*
 * Checks the settings screen: its version label reads V1.0, and clicking the contact, terms and
 * privacy panels each starts an activity. Each started intent is read from the shadow in the same
 * order as the clicks.
 */
package com.norbelor.multiaccount;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsShowTheVersionAndOpenMailAndPages() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals("V1.0", ((TextView) activity.findViewById(R.id.version_name)).getText().toString());

        activity.findViewById(R.id.panel_contact).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // This is an exact string match on the mailto URI: the address is percent-encoded and the
        // subject and body parameters are present but empty. Any change in how the URI is built
        // breaks it.
        assertEquals("mailto:feedback%40support.example?subject=&body=", mail.getDataString());
        activity.findViewById(R.id.tos_contact).performClick();
        assertEquals("https://www.company.example/en/support/user-agreement/", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.pp_contact).performClick();
        assertEquals("https://www.company.example/en/support/privacy-policy/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
