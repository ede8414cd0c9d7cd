/*
 * Checks GamePlusExceptionHandler on two threads that crash in turn. Only the first crash is
 * posted as a report to the exception URL on a local Backend, while both exceptions still reach
 * the previous default handler. The test checks the report's five form fields: the message with
 * its stack trace, the device id, the game version and the SDK version. The original default
 * handler is saved and restored in finally, so later tests keep theirs.
 */
package com.galmera.gameplus.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galmera.gameplus.Version;
import com.galmera.gameplus.network.RequestConstant;
import com.galmera.gameplus.utils.EnvUtil;

import console.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GamePlusExceptionHandlerTest {

    @Test
    public void firstCrashPostsOneReportAndHandsOn() throws Exception {
        Backend backend = Backend.start().pointAppAt();
        Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new CopyOnWriteArrayList<>();
        try {
            // A recording default handler makes the handed-on exceptions countable.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
            EnvUtil.setApplicationContext(RuntimeEnvironment.getApplication()); // as the SDK's init does first
            GamePlusExceptionHandler handler = new GamePlusExceptionHandler(RuntimeEnvironment.getApplication());
            // Only the path is kept, because received() is keyed by route path.
            String path = new URL(RequestConstant.getExceptionReportUrl()).getPath();
            // The first message contains +, = and &, so it survives only if the report is
            // form-encoded correctly.
            for (String message : new String[]{"first crash: a+b=c & d", "second crash"}) {
                Thread thread = new Thread(() -> {
                    throw new IllegalStateException(message);
                });
                thread.setUncaughtExceptionHandler(handler);
                thread.start();
                // Waits, capped at 200 rounds of 50 ms, until the thread has died and a report
                // exists. For the second crash the first report is already there, so only the
                // thread's end is awaited.
                for (int i = 0; i < 200 && (thread.isAlive() || backend.received(path).isEmpty()); i++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            }
            assertEquals(2, handedOn.size());
            List<Backend.Request> reports = backend.received(path);
            // Two crashes, one report.
            assertEquals(1, reports.size());
            Backend.Request report = reports.get(0);
            assertTrue(report.params.get("error_info").startsWith("first crash: a+b=c & d"));
            assertTrue(report.params.get("error_info").contains(GamePlusExceptionHandlerTest.class.getName()));
            assertTrue(report.params.get("deviceid").startsWith("-"));
            assertFalse(report.params.get("game_version").isEmpty());
            assertEquals(Version.VERSION, report.params.get("sdk_version"));
            // Exactly five parameters, so no extra field is sent.
            assertEquals(5, report.params.size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(saved);
            backend.stop();
        }
    }
}
