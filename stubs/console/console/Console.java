/*
 * Stand-in for the Lua side of the cocos2d-x engine (the engine is not rebuilt): runs the game
 * activity `main` under Robolectric with the back-end stand-in and reads typed Lua calls from
 * standard input, one a line:
 *   CLASS/PATH METHOD ARG...   calls the static method as luaj.callStaticMethod does
 *   button TEXT|positive|negative|neutral   presses a button of the dialog on screen
 *   button close               presses the close button (it has no text) of the open WebActivity
 *   back                       presses the back key on the screen (the open WebActivity, else main)
 *   link URL                   the page on screen (the open WebActivity, else the page
 *                              ShowWebWithRect embeds in main) follows the link as a tap would
 *   wait SECONDS               the clock moves on; alarms that fall due fire
 * After each line the main looper and pending requests run to rest. Every string handed to
 * Cocos2dxLuaJavaBridge is printed by it as "name arg"; a call whose method returns a value prints
 * "return value"; each dialog that opens is printed as "dialog: title | message | buttons: ...",
 * each activity the app starts as "activity: action component-or-package data type url=..."
 * (the app's own WebActivity is then created and is the screen), each notification posted as
 * "notification: title | text" and each request the back end receives as "backend: METHOD path"
 * (host/path where it came through the proxy). End of input ends the console.
 */
package console;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belvatro.woool.guaji.main;

import org.cocos2dx.games.WebActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class Console {

    /** The console as a Robolectric run, so `main` gets the project's manifest and resources. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            new Console(System.out).run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final PrintStream out;
    private Backend backend;
    private ActivityController<main> game;
    private Activity activity;
    /** The app's own WebActivity while it is open. */
    private ActivityController<WebActivity> web;
    private int dialogsSeen;
    private int requestsSeen;
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<>());

    public Console(PrintStream out) {
        this.out = out;
    }

    /** Starts the back end and `main`, then plays the calls read from in until its end. */
    public void run(Reader in) throws Exception {
        backend = Backend.start().pointAppAt();
        try {
            dialogsSeen = ShadowDialog.getShownDialogs().size();
            // the device: storage card mounted, on Wi-Fi
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            game = backend.startMain(this::toRest);
            activity = game.get();
            toRest();
            BufferedReader lines = new BufferedReader(in);
            for (String line; (line = lines.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    command(line.split("\\s+"));
                } catch (InvocationTargetException e) {
                    out.println("error: " + e.getCause());
                } catch (RuntimeException e) {
                    out.println("error: " + e);
                }
                toRest();
            }
        } finally {
            backend.stop();
        }
    }

    private void command(String[] words) throws Exception {
        if (words[0].equals("back")) {
            Dialog dialog = showingDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                screen().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return;
        }
        if (words[0].equals("button")) {
            press(words.length > 1 ? String.join(" ", Arrays.copyOfRange(words, 1, words.length)) : "positive");
            return;
        }
        if (words.length < 2) {
            out.println("error: expected CLASS/PATH METHOD ARG..., button TEXT, back, link URL or wait SECONDS");
            return;
        }
        if (words[0].equals("link")) {
            follow(words[1]);
            return;
        }
        if (words[0].equals("wait")) {
            waitFor(Long.parseLong(words[1]));
            return;
        }
        if (words[0].startsWith("com/flamingo/")) {
            // the channel SDK stand-in's hooks (billing among them) are for tests, not for Lua
            out.println("error: " + words[0] + " is not the game's to call");
            return;
        }
        Class<?> type;
        try {
            type = Class.forName(words[0].replace('/', '.'), true, Console.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            out.println("error: no class " + words[0]);
            return;
        }
        int argc = words.length - 2;
        boolean named = false;
        for (Method m : type.getMethods()) {
            if (!m.getName().equals(words[1]) || !Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            named = true;
            if (m.getParameterCount() != argc) {
                continue;
            }
            Object[] args = new Object[argc];
            try {
                for (int i = 0; i < argc; i++) {
                    args[i] = convert(words[i + 2], m.getParameterTypes()[i]);
                }
            } catch (IllegalArgumentException e) {
                out.println("error: " + words[0] + " " + words[1] + ": " + e.getMessage());
                return;
            }
            Object value = m.invoke(null, args);
            if (m.getReturnType() != void.class) {
                out.println("return " + value);
            }
            return;
        }
        out.println(named ? "error: " + words[0] + " " + words[1] + " does not take " + argc + " argument(s)"
                : "error: no static method " + words[1] + " in " + words[0]);
    }

    private static Object convert(String word, Class<?> to) {
        if (to == String.class) {
            return word;
        }
        if (to == int.class || to == Integer.class) {
            return Integer.valueOf(word);
        }
        if (to == long.class || to == Long.class) {
            return Long.valueOf(word);
        }
        if (to == float.class || to == Float.class) {
            return Float.valueOf(word);
        }
        if (to == double.class || to == Double.class) {
            return Double.valueOf(word);
        }
        if (to == boolean.class || to == Boolean.class) {
            if (word.equals("true") || word.equals("false")) {
                return Boolean.valueOf(word);
            }
            throw new IllegalArgumentException("not a boolean: " + word);
        }
        throw new IllegalArgumentException("cannot pass " + to.getSimpleName());
    }

    /** Runs the main looper, due delayed tasks and background requests until nothing moves. */
    private void toRest() {
        Looper looper = Looper.getMainLooper();
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 30000;
        int last = -1;
        while (System.currentTimeMillis() < deadline) {
            try {
                shadowOf(looper).idle();
                Duration next = shadowOf(looper).getNextScheduledTaskTime();
                long wait = next.toMillis() - SystemClock.uptimeMillis();
                if (!next.isZero() && wait <= 5000) {
                    shadowOf(looper).idleFor(Duration.ofMillis(Math.max(wait, 0)));
                }
                for (; requestsSeen < backend.received.size(); requestsSeen++) {
                    Backend.Request request = backend.received.get(requestsSeen);
                    boolean proxied = request.host != null && !request.host.equals("127.0.0.1:" + backend.port());
                    out.println("backend: " + request.method + " " + (proxied ? request.host : "") + request.path);
                }
                printDialogs();
                printStarted();
                printNotifications();
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            int state = Cocos2dxLuaJavaBridge.calls.size() + backend.received.size() + dialogsSeen
                    + notificationsSeen.size() + (web == null ? 0 : 1);
            long now = System.currentTimeMillis();
            if (state != last) {
                last = state;
                quietSince = now;
            } else if (now - quietSince > 500 && shadowOf(looper).isIdle()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One line for a started activity: action, component (or package), data, type and url extra. */
    public static String activityLine(Intent intent) {
        List<String> parts = new ArrayList<>();
        parts.add(intent.getAction());
        parts.add(intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getPackage());
        parts.add(intent.getDataString());
        parts.add(intent.getType());
        parts.add(intent.hasExtra("url") ? "url=" + intent.getStringExtra("url") : null);
        parts.removeIf(part -> part == null);
        return "activity: " + String.join(" ", parts);
    }

    /** Prints each started activity; the app's WebActivity is created and covers main until it finishes. */
    private void printStarted() {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            out.println(activityLine(intent));
            if (web == null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(WebActivity.class.getName())) {
                game.pause();
                web = Robolectric.buildActivity(WebActivity.class, intent).setup();
                game.stop();
            }
        }
        if (web != null && web.get().isFinishing()) {
            web.pause();
            game.restart().resume();
            web.stop().destroy();
            web = null;
        }
    }

    private Activity screen() {
        return web != null ? web.get() : activity;
    }

    /** The page on screen follows url as a tap in it would: its WebViewClient decides, else it loads. */
    private void follow(String url) {
        WebView view = find(screen().getWindow().getDecorView(), WebView.class);
        if (view == null) {
            out.println("error: no page on screen");
            return;
        }
        WebResourceRequest tap = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        if (!shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, tap)) {
            view.loadUrl(url);
        }
    }

    /** Moves the clock on and fires the alarms that fall due, as the alarm manager delivers them. */
    private void waitFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        Collections.sort(scheduled);
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
            if (alarm.triggerAtTime <= (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis())) {
                alarms.fireAlarm(alarm);
            }
        }
    }

    private void printNotifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if (notificationsSeen.add(n)) {
                out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void printDialogs() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < shown.size(); dialogsSeen++) {
            Dialog dialog = shown.get(dialogsSeen);
            List<String> texts = new ArrayList<>();
            List<String> buttons = new ArrayList<>();
            if (dialog instanceof AlertDialog) {
                for (CharSequence text : new CharSequence[] {shadowOf((AlertDialog) dialog).getTitle(),
                        shadowOf((AlertDialog) dialog).getMessage()}) {
                    if (text != null) {
                        texts.add(text.toString());
                    }
                }
            }
            collect(dialog.getWindow().getDecorView(), texts, buttons, dialog instanceof AlertDialog);
            out.println("dialog: " + String.join(" | ", texts) + " | buttons: " + String.join(", ", buttons));
        }
    }

    /** Texts and buttons in a dialog's views (only the buttons for an AlertDialog). */
    private static void collect(View view, List<String> texts, List<String> buttons, boolean buttonsOnly) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            buttons.add(((Button) view).getText().toString());
        } else if (view instanceof TextView && !buttonsOnly && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts, buttons, buttonsOnly);
            }
        }
    }

    private static Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void press(String which) {
        Dialog dialog = showingDialog();
        if (dialog == null && web != null && which.equals("close")) {
            find(web.get().getWindow().getDecorView(), ImageButton.class).performClick();
            return;
        }
        if (dialog == null) {
            out.println("error: no dialog on screen");
            return;
        }
        if (dialog instanceof AlertDialog) {
            int[] ids = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
            String[] names = {"positive", "negative", "neutral"};
            for (int i = 0; i < ids.length; i++) {
                Button button = ((AlertDialog) dialog).getButton(ids[i]);
                if (button != null && button.getVisibility() == View.VISIBLE
                        && (names[i].equals(which) || button.getText().toString().equals(which))) {
                    button.performClick();
                    return;
                }
            }
        } else {
            ArrayList<View> found = new ArrayList<>();
            dialog.getWindow().getDecorView().findViewsWithText(found, which, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                found.get(0).performClick();
                return;
            }
        }
        out.println("error: no button " + which);
    }
}
