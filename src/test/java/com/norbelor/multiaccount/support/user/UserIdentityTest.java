/*
 * Checks that UserIdentity.getUserIdSync fetches a non-empty id from StubServer once and returns
 * the same id on later calls. After its static cache is cleared, it still returns that id with the
 * server stopped, so the id is also kept in storage.
 */
package com.norbelor.multiaccount.support.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserIdentityTest {

    @Test
    public void theUserIdComesOnceFromTheServiceAndThenFromStorage() throws Exception {
        StubServer.start();
        Field cached = UserIdentity.class.getDeclaredField("cachedUserId");
        cached.setAccessible(true);
        // The static cachedUserId is cleared by reflection so that the first call has to get the
        // id from somewhere other than memory.
        cached.set(null, null);
        Context context = RuntimeEnvironment.getApplication();
        String id = UserIdentity.getUserIdSync(context);
        assertFalse(id.isEmpty());
        assertEquals(id, UserIdentity.getUserIdSync(context));

        // A restart forgets what the process held; the service is not asked again.
        cached.set(null, null);
        // With the server down, only the stored copy can supply the id.
        StubServer.stop();
        try {
            assertEquals(id, UserIdentity.getUserIdSync(context));
        } finally {
            // The server is started again in finally, so later tests find it running even if the
            // assertion fails.
            StubServer.start();
        }
    }
}
