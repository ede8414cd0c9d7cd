/*
 * Back-end stand-in routes of the game platform calls of com.galmera.gameplus (see Backend): area
 * and product configuration (data files area_config.json, product_config.json), tickets for an
 * area (only for an X-TOKEN that a login check of SdkRoutes handed out), the agreement lookup at
 * Config.DOMAIN_AGREEMENT (data file agreement.json; status 1 when the asked version is older than
 * the file's) and crash reports, which Backend.received keeps.
 * Answers have the shape {"return_code":0,"return_message":"...","data":{...}}.
 */
package console;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.UUID;

public final class GamePlusRoutes {

    public static final String AREA_CONFIG = "/v1/config/area";
    public static final String PRODUCT_CONFIG = "/v1/config/product";
    public static final String TICKET = "/v1/account/ticket";
    public static final String AGREEMENT = "/v1/agreement/all";
    public static final String CRASH_REPORT = "/v1/exception/report";

    private GamePlusRoutes() {
    }

    static void register(Backend backend) {
        backend.route(AREA_CONFIG, request -> config(request, "area_config.json"));
        backend.route(PRODUCT_CONFIG, request -> config(request, "product_config.json"));
        backend.route(TICKET, GamePlusRoutes::ticket);
        backend.route(AGREEMENT, GamePlusRoutes::agreement);
        backend.route(CRASH_REPORT, request -> request.params.containsKey("error_info")
                ? SdkRoutes.answer(0, "ok", null) : SdkRoutes.answer(1, "error_info is required", null));
    }

    private static Backend.Reply config(Backend.Request request, String file) throws IOException {
        if (request.params.getOrDefault("appId", "").isEmpty()) {
            return SdkRoutes.answer(1, "appId is required", null);
        }
        return SdkRoutes.answer(0, "ok", JsonParser.parseString(Backend.dataText(file)).getAsJsonObject());
    }

    private static Backend.Reply ticket(Backend.Request request) {
        String areaId = request.params.getOrDefault("areaId", "");
        if (areaId.isEmpty()) {
            return SdkRoutes.answer(2, "areaId is required", null);
        }
        if (!SdkRoutes.TICKETS.containsValue(request.headers.getOrDefault("x-token", ""))) {
            return SdkRoutes.answer(3, "not logged in", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("ticket", "ST-" + areaId + "-" + UUID.randomUUID().toString().replace("-", ""));
        return SdkRoutes.answer(0, "ok", data);
    }

    private static Backend.Reply agreement(Backend.Request request) throws IOException {
        if (request.params.getOrDefault("appId", "").isEmpty()) {
            return SdkRoutes.answer(40001, "appId is required", null);
        }
        JsonObject data = JsonParser.parseString(Backend.dataText("agreement.json")).getAsJsonObject();
        int asked;
        try {
            asked = Integer.parseInt(request.params.getOrDefault("version", "0"));
        } catch (NumberFormatException e) {
            asked = 0;
        }
        data.addProperty("status", asked < data.get("version").getAsInt() ? 1 : 0);
        return SdkRoutes.answer(0, "success", data);
    }
}
