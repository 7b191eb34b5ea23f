/*
 * Checks BackgroundTask's order of calls. onPreExecute runs on the caller, and doInBackground runs
 * on a pool thread named FLockerTask with a number. onPostExecute waits for the main looper. The
 * static execute(Runnable) also runs off the test thread, and a latch waits for it before anything
 * is compared.
 */
package com.norbelor.multiaccount.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    @Test
    public void preOnCallerThenBackgroundOnPoolThenPostOnMainInOrder() throws Exception {
        // The list is synchronized because both the pool threads and the test thread add to it.
        final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        BackgroundTask<String, Void, String> task = new BackgroundTask<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                calls.add("pre");
            }

            @Override
            protected String doInBackground(String... params) {
                // The thread number is replaced by n so the check holds whichever pool thread runs
                // the task.
                calls.add("background " + params[0] + " on " + Thread.currentThread().getName().replaceAll("\\d+", "n"));
                return "result";
            }

            @Override
            protected void onPostExecute(String result) {
                calls.add("post " + result + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            }
        };
        final CountDownLatch done = new CountDownLatch(1);
        task.execute("p");
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                calls.add("runnable");
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Only three entries are present, since onPostExecute has not run until the main looper is
        // idled. The runnable comes after the task's background step.
        assertEquals(Arrays.asList("pre", "background p on FLockerTask #n", "runnable"), calls);

        // Idling the main looper delivers the posted onPostExecute, which then sees the main
        // looper as its own.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("post result on main", calls.get(3));
    }
}
