/*
 * Checks that, in the Plugin0 process, Android's UserManager answers as MiniUserManager does,
 * while in the main process its answers differ. PluginZeroApp makes Robolectric's process list
 * name the current pid as Plugin0 before App sets itself up. Each test compares the string forms
 * of two queries: the live users and the restrictions of com.example.clone. After each test,
 * PluginEnvironment.pluginId is set back to -1, so a later test does not start in the plugin slot.
 */
package com.dralerio.droidplugin.hook.usermanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;
import android.os.special.MiniUserManager;

import com.dralerio.whitelist.PluginEnvironment;
import com.norbelor.multiaccount.App;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UserManagerHookTest {

    /** The app started in the process com.norbelor.multiaccount:Plugin0. */
    public static class PluginZeroApp extends App {
        @Override
        protected void attachBaseContext(Context base) {
            // The process list is filled in before super.attachBaseContext, so App already sees
            // the plugin process name when it installs its hooks.
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                    "com.norbelor.multiaccount:Plugin0", Process.myPid(), null);
            shadowOf((ActivityManager) base.getSystemService(Context.ACTIVITY_SERVICE))
                    .setProcesses(Collections.singletonList(info));
            super.attachBaseContext(base);
        }
    }

    @After
    public void leavePluginSlot() {
        ReflectionHelpers.setStaticField(PluginEnvironment.class, "pluginId", -1);
    }

    /**
     * The system UserManager's answers for the live users and the clone's restrictions, as strings
     * so they compare by content.
     */
    private static String[] answers() {
        UserManager userManager = RuntimeEnvironment.getApplication().getSystemService(UserManager.class);
        return new String[] { String.valueOf(userManager.getAliveUsers()),
                String.valueOf(userManager.getApplicationRestrictions("com.example.clone",
                        Process.myUserHandle())) };
    }

    private static String[] miniAnswers() {
        MiniUserManager mini = MiniUserManager.getInstance();
        return new String[] { String.valueOf(mini.getUsers(true, true, true)),
                String.valueOf(mini.getApplicationRestrictionsForUser("com.example.clone", 0)) };
    }

    @Test
    @Config(application = PluginZeroApp.class)
    public void pluginProcessUserManagerAnswersFromMiniUserManager() {
        // Gives the clone a restriction in MiniUserManager, so the matching answers show the data
        // came from there.
        Bundle restrictions = new Bundle();
        restrictions.putBoolean("no_camera", true);
        MiniUserManager.getInstance().setApplicationRestrictions("com.example.clone", restrictions, 0);

        assertEquals(String.join(",", miniAnswers()), String.join(",", answers()));
    }

    @Test
    public void mainProcessUserManagerAnswersFromTheSystem() {
        String[] answers = answers();
        String[] miniAnswers = miniAnswers();
        // In the main process neither answer may match MiniUserManager's.
        assertNotEquals(miniAnswers[0], answers[0]);
        assertNotEquals(miniAnswers[1], answers[1]);
    }
}
