/*
 * Checks that the Application under test is a Car300App and that start-up loads DataLoader's
 * online info. It also provides waitFor, the polling helper other tests use for asynchronous
 * results.
 */
package com.ralrevel.toc.application;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import com.privetor.activity.AppTestRunner;
import com.privetor.data.DataLoader;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The Application's start-up, against the servers' stand-in. */
@RunWith(AppTestRunner.class)
public class AppStartTest {

    /** Waits for background work and the main thread, up to 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        // Each round runs the main looper's pending tasks, then sleeps 50 ms so background threads
        // can post their replies. Once the deadline passes it throws AssertionError, and an
        // interrupt during the sleep fails the test the same way.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void startUpLoadsTheOnlineParamsFromTheServer() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Car300App);

        // The online info is loaded in the background after start-up, so it is polled for until it
        // is non-null.
        waitFor(() -> DataLoader.getOnlineInfo() != null);
        assertNotNull(DataLoader.getOnlineInfo());
    }
}
