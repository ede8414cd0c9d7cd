/*
 * Stand-in for the update server (not the real service), part of the back-end stand-in (see
 * Backend): /update/query answers with the latest version of data file update.json, needUpdate 1
 * when the query's versionCode is older than the file's latestVersionCode and 0 otherwise;
 * /update/file?name=... serves that data file, from the offset a "Range: bytes=N-" header asks for.
 */
package console;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Arrays;

public final class UpdateRoutes {

    private static final String APK = "application/vnd.android.package-archive";

    private UpdateRoutes() {
    }

    static void register(Backend backend) {
        backend.route("/update/query", UpdateRoutes::query);
        backend.route("/update/file", UpdateRoutes::file);
    }

    private static Backend.Reply query(Backend.Request request) throws IOException {
        JsonObject answer = JsonParser.parseString(Backend.dataText("update.json")).getAsJsonObject();
        JsonObject data = answer.getAsJsonObject("data");
        int asked;
        try {
            asked = Integer.parseInt(request.params.getOrDefault("versionCode", "0"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        data.addProperty("needUpdate", asked < data.get("latestVersionCode").getAsInt() ? 1 : 0);
        return Backend.Reply.json(answer.toString());
    }

    private static Backend.Reply file(Backend.Request request) throws IOException {
        byte[] all = Backend.data(request.params.get("name"));
        String range = request.headers.get("range");
        if (range == null || !range.startsWith("bytes=")) {
            return new Backend.Reply(200, APK, all);
        }
        int from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
        if (from >= all.length) {
            Backend.Reply reply = new Backend.Reply(416, APK, new byte[0]);
            reply.headers.put("Content-Range", "bytes */" + all.length);
            return reply;
        }
        Backend.Reply reply = new Backend.Reply(206, APK, Arrays.copyOfRange(all, from, all.length));
        reply.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        return reply;
    }
}
