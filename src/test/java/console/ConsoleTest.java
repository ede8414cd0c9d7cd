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

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

    @Test
    public void playsTheIssueCallsAndReportsAnUnknownMethod() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        PrintStream out = new PrintStream(bytes, true, "UTF-8");
        System.setOut(out);
        try {
            new Console(out).run(new StringReader("SDK/SdkInterface GHomeInit true\n"
                    + "SDK/SdkInterface GHomeLogin\n"
                    + "SDK/SdkInterface GHomeGetAreaConfig\n"
                    + "SDK/SdkInterface GHomePay order1 1001 p1 ext\n"
                    + "game/packageInterface/packageInterface GetPackageConfig\n"
                    + "SDK/SdkInterface NoSuchMethod\n"));
        } finally {
            System.setOut(stdout);
        }
        Map<String, JSONObject> events = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        for (String line : bytes.toString(StandardCharsets.UTF_8.name()).split("\n")) {
            if (line.startsWith("__onUserEvent ")) {
                JSONObject event = new JSONObject(line.substring("__onUserEvent ".length()));
                events.put(event.getString("event"), event);
            } else if (line.startsWith("error: ")) {
                errors.add(line);
            }
        }
        assertTrue(events.toString(), events.keySet().containsAll(List.of("initSDK", "getAreaConfig", "GetPackageConfig")));
        assertFalse(events.get("login").getString("userid").isEmpty());
        assertFalse(events.get("login").getString("ticket").isEmpty());
        assertEquals("Failed", events.get("pay").getString("result"));
        assertEquals(List.of("error: no static method NoSuchMethod in SDK/SdkInterface"), errors);
    }
}
