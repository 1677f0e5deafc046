package com.symenix.testing;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the main looper (posted and delayed work, Volley's answers) until a condition holds or time runs out. */
public final class MainLooper {

    private MainLooper() {
    }

    public static boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checks the condition again, so one met on the last pass still returns true. A timeout of
        // 0 runs no pass.
        return done.getAsBoolean();
    }
}
