/*
 * Back-end stand-in routes of the channel SDK layer (see Backend), a plain stand-in for sign-in
 * and billing: the login check turns a channel token / game_uin into a userid and ticket, the
 * order route gives a game order for a product of data file sdk_orders.json to a signed-in user,
 * and role reports are taken (Backend.received keeps them). Login and order requests must carry
 * the X-SIGNATURE of the channel key over their sorted form fields, role reports that of the app
 * key (Config.RANDOM_KEY) over the fields of their encrypted body. Answers have the shape
 * {"return_code":0,"return_message":"...","data":{...}}.
 */
package console;

import com.galmera.gameplus.config.Config;
import com.galmera.gameplus.utils.SignUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class SdkRoutes {

    public static final String LOGIN = "/v1/gchannel/third/account/xxzhushou/user";
    public static final String ORDER = "/v1/gchannel/third/pay/xxzhushou/order";
    public static final String REPORT_ROLE = "/v1/account/reportRole";

    /** The key the channel signs its requests with (GHome's channel key). */
    static final String CHANNEL_KEY = "YOUR_CHANNEL_KEY";

    /** Tickets handed out, by userid. */
    static final Map<String, String> TICKETS = new ConcurrentHashMap<>();
    private static final AtomicInteger ORDERS = new AtomicInteger();

    private SdkRoutes() {
    }

    static void register(Backend backend) {
        backend.route(LOGIN, SdkRoutes::login);
        backend.route(ORDER, SdkRoutes::order);
        backend.route(REPORT_ROLE, request -> reportSigned(request) ? answer(0, "ok", null) : answer(-1, "sign error", null));
    }

    private static Backend.Reply login(Backend.Request request) {
        if (!signed(request, CHANNEL_KEY, request.params)) {
            return answer(-1, "sign error", null);
        }
        String uin = request.params.getOrDefault("game_uin", "");
        String token = request.params.getOrDefault("token", "");
        if (uin.isEmpty() || token.isEmpty()) {
            return answer(1, "token invalid", null);
        }
        String userid = "gp" + uin;
        String ticket = UUID.randomUUID().toString().replace("-", "");
        TICKETS.put(userid, ticket);
        JsonObject data = new JsonObject();
        data.addProperty("userid", userid);
        data.addProperty("ticket", ticket);
        return answer(0, "ok", data);
    }

    private static Backend.Reply order(Backend.Request request) throws IOException {
        if (!signed(request, CHANNEL_KEY, request.params)) {
            return answer(-1, "sign error", null);
        }
        if (!TICKETS.containsKey(request.params.getOrDefault("userid", ""))) {
            return answer(2, "not logged in", null);
        }
        String productId = request.params.getOrDefault("productId", "");
        JsonObject product = JsonParser.parseString(Backend.dataText("sdk_orders.json")).getAsJsonObject()
                .getAsJsonObject(productId);
        if (product == null) {
            return answer(3, "unknown product", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("money", product.get("money").getAsString());
        data.addProperty("item_name", product.get("item_name").getAsString());
        data.addProperty("productid", productId);
        data.addProperty("gorder_id", "GO" + System.currentTimeMillis() + ORDERS.incrementAndGet());
        return answer(0, "ok", data);
    }

    /** A role report's body is the 3DES (app key Config.RANDOM_KEY) of its form fields, signed with that key. */
    private static boolean reportSigned(Backend.Request request) {
        Map<String, String> fields = new TreeMap<>();
        try {
            byte[] key = Arrays.copyOf(Config.RANDOM_KEY.getBytes(StandardCharsets.UTF_8), 24);
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));
            Backend.parseForm(new String(cipher.doFinal(Base64.getDecoder().decode(request.body)), StandardCharsets.UTF_8), fields);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
        return signed(request, Config.RANDOM_KEY, fields);
    }

    /** X-SIGNATURE must be the key's signature over the fields sorted by name. */
    private static boolean signed(Backend.Request request, String key, Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : new TreeMap<>(fields).entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(field.getKey()).append('=').append(field.getValue());
        }
        return SignUtil.sign(key, text.toString()).equals(request.headers.get("x-signature"));
    }

    /** The back end's answer: {"return_code", "return_message", "data"}. */
    static Backend.Reply answer(int code, String message, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("return_code", code);
        json.addProperty("return_message", message);
        if (data != null) {
            json.add("data", data);
        }
        return Backend.Reply.json(json.toString());
    }
}
