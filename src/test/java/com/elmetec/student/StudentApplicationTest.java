package com.elmetec.student;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StudentApplicationTest {

    @Test
    public void anUncaughtCrashIsStoredForTheNextStart() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof StudentApplication);
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("broken screen");
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        String crash = app.getSharedPreferences("Elmetec", 0).getString("crash", "");
        assertTrue(crash, crash.contains("IllegalStateException: broken screen"));
    }
}
