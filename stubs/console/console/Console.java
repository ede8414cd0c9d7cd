/*
 * Stand-in for the Lua side of the cocos2d-x engine (the engine is not rebuilt): runs the game
 * activity `main` under Robolectric with the back-end stand-in and reads typed Lua calls from
 * standard input, one a line:
 *   CLASS/PATH METHOD ARG...   calls the static method as luaj.callStaticMethod does
 *   button TEXT|positive|negative|neutral   presses a button of the dialog on screen
 *   back                       presses the back key
 * After each line the main looper and pending requests run to rest. Every string handed to
 * Cocos2dxLuaJavaBridge is printed by it as "name arg"; each dialog that opens is printed as
 * "dialog: title | message | buttons: ...". End of input ends the console.
 */
package console;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvatro.woool.guaji.main;
import com.tellanix.ghomelog.util.ExecutorUtil;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import java.util.List;
import java.util.concurrent.CountDownLatch;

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
    private Activity activity;
    private int dialogsSeen;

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
            // SDK init starts the event log at its own address: hold the log's uploads until it
            // is pointed back here
            CountDownLatch pointed = new CountDownLatch(1);
            ExecutorUtil.execute(() -> {
                try {
                    pointed.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
            activity = Robolectric.buildActivity(main.class).setup().get();
            toRest();
            backend.pointAppAt();
            pointed.countDown();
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
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return;
        }
        if (words[0].equals("button")) {
            press(words.length > 1 ? String.join(" ", Arrays.copyOfRange(words, 1, words.length)) : "positive");
            return;
        }
        if (words.length < 2) {
            out.println("error: expected CLASS/PATH METHOD ARG..., button TEXT or back");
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
            m.invoke(null, args);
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
            } catch (RuntimeException e) {
                out.println("error: " + e);
            }
            printDialogs();
            int state = Cocos2dxLuaJavaBridge.calls.size() + backend.received.size() + dialogsSeen;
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

    /** "activity: ACTION COMPONENT-or-PACKAGE DATA TYPE", null parts left out, plus the url extra. */
    public static String activityLine(Intent intent) {
        StringBuilder line = new StringBuilder("activity:");
        Object target = intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getPackage();
        for (Object part : new Object[] {intent.getAction(), target, intent.getData(), intent.getType(), intent.getStringExtra("url")}) {
            if (part != null) {
                line.append(' ').append(part);
            }
        }
        return line.toString();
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
