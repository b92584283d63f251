package com.dordevex.videostatus.videosongstatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import statusapi.StatusApiServer;

/**
 * The stand-in API server serving the tests' data folder, started once for the whole run, a wait
 * that runs the main looper until the app has what it asked for, and FileProvider's reset.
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

    // FileProvider reads its roots once per process, but each test has a new external storage folder.
    public static void clearFileProviderRoots() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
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
