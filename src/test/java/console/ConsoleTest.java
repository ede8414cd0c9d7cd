/*
 * Feeds Lua-style call lines to a Console and checks the lines it prints. play hands the lines to
 * the console through a StringReader and points both the console and System.out at one UTF-8
 * buffer, so anything printed to standard output during the run is captured too. The first test
 * reads each "__onUserEvent" line as JSON keyed by its event name and collects every "error: "
 * line. The second test looks for exact printed lines.
 */
package console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.belvatro.woool.guaji.guopan.BuildConfig;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    /** The console's output lines for these input lines. */
    private static List<String> play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Kept so the finally block puts the real standard output back even when run throws.
        PrintStream stdout = System.out;
        // Autoflush is on, so each println reaches the buffer without an explicit flush.
        PrintStream out = new PrintStream(bytes, true, "UTF-8");
        System.setOut(out);
        try {
            // The trailing newline ends the last line as well, and end of input ends the console's
            // run.
            new Console(out).run(new StringReader(String.join("\n", lines) + "\n"));
        } finally {
            System.setOut(stdout);
        }
        return List.of(bytes.toString(StandardCharsets.UTF_8.name()).split("\n"));
    }

    /**
     * Each console line is split on whitespace, so every argument below is a single word. "true"
     * becomes a boolean because the console accepts only "true" or "false" for that type. The last
     * line names a method SdkInterface lacks.
     */
    @Test
    public void playsTheIssueCallsAndReportsAnUnknownMethod() throws Exception {
        List<String> lines = play("SDK/SdkInterface GHomeInit true",
                "SDK/SdkInterface GHomeLogin",
                "SDK/SdkInterface GHomeGetAreaConfig",
                "SDK/SdkInterface GHomePay order1 1001 p1 ext",
                "game/packageInterface/packageInterface GetPackageConfig",
                "SDK/SdkInterface NoSuchMethod");
        // Keyed by event name, so a repeated event keeps only its last occurrence. The insertion
        // order makes the failure message list events as they came.
        Map<String, JSONObject> events = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("__onUserEvent ")) {
                // The JSON is everything after the 14-character prefix "__onUserEvent ".
                JSONObject event = new JSONObject(line.substring("__onUserEvent ".length()));
                events.put(event.getString("event"), event);
            } else if (line.startsWith("error: ")) {
                errors.add(line);
            }
        }
        // The map is the failure message, so a missing event shows which events did arrive.
        assertTrue(events.toString(), events.keySet().containsAll(List.of("initSDK", "getAreaConfig", "GetPackageConfig")));
        // The login values are not fixed, only required to be non-empty.
        assertFalse(events.get("login").getString("userid").isEmpty());
        assertFalse(events.get("login").getString("ticket").isEmpty());
        assertEquals("Failed", events.get("pay").getString("result"));
        // Exactly one error line, so none of the other five calls raised anything the console
        // reported.
        assertEquals(List.of("error: no static method NoSuchMethod in SDK/SdkInterface"), errors);
    }

    /**
     * GetChannelCode returns a value, so the console prints it as "return G86". ChangeWebActivity
     * starts WebActivity, which the console then creates and puts on screen, so both link lines go
     * to that page's WebViewClient. AddNotification takes tag, title, ticker, text and a delay in
     * seconds. "wait 6" moves the clock past the 5-second alarm so the alarm fires.
     */
    @Test
    public void showsReturnsStartedActivitiesPageLinksAndNotifications() throws Exception {
        List<String> lines = play("SDK/SdkInterface GetChannelCode",
                "org/cocos2dx/games/UserCmd ChangeWebActivity {\"url\":\"http://127.0.0.1/news\"}",
                "link js-call://{\"cmd\":\"gameCmd\",\"item\":7}",
                "link js-call://{\"cmd\":\"closeWeb\"}",
                "game/packageInterface/packageInterface AddNotification 3 Reward Ready Come 5",
                "wait 6");
        assertTrue(lines.toString(), lines.contains("return G86"));
        // The intent has no action, so the line is just the component's short form (package/class)
        // and the url extra.
        assertTrue(lines.contains("activity: " + BuildConfig.APPLICATION_ID + "/org.cocos2dx.games.WebActivity url=http://127.0.0.1/news"));
        // The data field carries the whole js-call JSON, cmd included.
        assertTrue(lines.contains("__onUserEvent {\"event\":\"webCmd\",\"result\":\"Success\",\"data\":{\"cmd\":\"gameCmd\",\"item\":7}}"));
        assertTrue(lines.contains("__onUserEvent {\"event\":\"webClose\",\"result\":\"Success\",\"data\":{\"cmd\":\"closeWeb\"}}"));
        // Printed as title | text: "Reward" and "Come"; the ticker "Ready" is not shown.
        assertTrue(lines.contains("notification: Reward | Come"));
        // The event log posts straight to the local server, not through the proxy, so the console
        // prints the path with no host.
        assertTrue(lines.contains("backend: POST " + LogRoutes.UPLOAD));
    }
}
