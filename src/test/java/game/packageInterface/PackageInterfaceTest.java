/*
 * Checks packageInterface's static calls against a main activity that runs under Robolectric with
 * the local back end started and the app pointed at it. After each call the test idles the main
 * looper before reading results. Results come from the last string recorded by
 * Cocos2dxLuaJavaBridge, the alarms held by the shadow AlarmManager, and the notifications posted
 * once an alarm is fired by hand.
 */
package game.packageInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import com.belvatro.woool.guaji.main;

import console.Backend;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PackageInterfaceTest {
    private Backend backend;
    private main game;

    @Before
    public void setUp() throws Exception {
        // The app is pointed at the server before main is built, so main's start-up already uses
        // the local addresses.
        backend = Backend.start().pointAppAt();
        game = Robolectric.buildActivity(main.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        // Stops the server started in setUp before the next test starts its own.
        backend.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void getPackageConfigGivesLuaTheMapMainSet() throws Exception {
        // Cleared so the last entry can only be this call's answer.
        Cocos2dxLuaJavaBridge.calls.clear();
        packageInterface.GetPackageConfig();
        idle();
        JSONObject config = new JSONObject(Cocos2dxLuaJavaBridge.calls.get(Cocos2dxLuaJavaBridge.calls.size() - 1));
        assertEquals("GetPackageConfig", config.getString("event"));
        assertEquals("Success", config.getString("result"));
        assertEquals("SDK/SdkInterface", config.getString("AndroidMethodPath"));
        assertEquals("ghome", config.getString("PackageConfigName"));
        assertTrue(config.has("ChannelSplashName"));
    }

    @Test
    public void firedAlarmShowsTheNotificationThatOpensTheGame() {
        packageInterface.AddNotification("3", "Daily reward", "Reward ready", "Come back for your reward", 60);
        idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // A delay of 60 seconds schedules the alarm 60000 ms after the current elapsed-realtime
        // clock.
        assertEquals(60000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime());

        // The shadow delivers the alarm's intent, and idling then lets the resulting work post the
        // notification.
        alarms().fireAlarm(alarm);
        idle();
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back for your reward", n.extras.getString(Notification.EXTRA_TEXT));
        // The third argument becomes the ticker, while the title and text go to the extras.
        assertEquals("Reward ready", n.tickerText.toString());
        // Tapping the notification opens main.
        assertEquals(main.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void removeByTagAndCleanAllCancelTheAlarms() {
        packageInterface.AddNotification("3", "t", "k", "m", 60);
        packageInterface.AddNotification("5", "t", "k", "m", 60);
        // Removing tag "3" cancels only that alarm, so tag "5" stays scheduled.
        packageInterface.RemoveNotificationByTag("3");
        idle();
        assertEquals(1, alarms().getScheduledAlarms().size());

        packageInterface.CleanAllNotication(5);
        idle();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }
}
