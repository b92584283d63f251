package com.dordevex.videostatus.videosongstatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import statusapi.StatusApiServer;

/**
 * The stand-in API server serving the tests' data folder, started once for the whole run, and a
 * wait that runs the main looper until the app has what it asked for.
 */
public final class StatusApi {
    public static final File DATA = new File("src/test/resources/statusdata");

    public static void start() throws IOException {
        try {
            StatusApiServer.start(DATA);
        } catch (BindException alreadyServing) {
            // started by an earlier test class of this run
        }
    }

    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("the app did not get there in 5 seconds");
    }
}
