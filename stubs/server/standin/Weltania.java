/*
 * STAND-IN for the WeltaNia platform's backend (part of the stand-in server, see StandInServer).
 * Answers {code, msg, data} (code 0: success): game/sdk/login (the platform's own accounts),
 * game/sdk/identify (keeps the real-name reports that name a person and an ID number), handle_request (carries out the request it is
 * given, to local addresses only, and answers its body in data.urlResData, all Base64 of UTF-8).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Weltania implements StandInServer.Backend {
    /** The platform's own accounts: username to password. */
    public final Map<String, String> accounts = new ConcurrentHashMap<>();
    /** The real-name reports game/sdk/identify was given. */
    public final List<Map<String, String>> identified = new CopyOnWriteArrayList<>();

    @Override
    public StandInServer.Reply answer(String path, Map<String, String> params, String body) throws Exception {
        JsonObject data = new JsonObject();
        switch (path) {
            case "game/sdk/login":
                String username = params.getOrDefault("username", "");
                if (!params.getOrDefault("password", "").equals(accounts.get(username))) {
                    return reply(1, "账号或密码错误", data);
                }
                data.addProperty("username", username);
                return reply(0, "", data);
            case "game/sdk/identify":
                if (params.getOrDefault("realName", "").isEmpty() || params.getOrDefault("identify", "").isEmpty()) {
                    return reply(1, "实名信息不完整", data);
                }
                identified.add(params);
                return reply(0, "", data);
            case "handle_request":
                return handle(params, data);
            default:
                return StandInServer.Reply.notFound();
        }
    }

    private StandInServer.Reply handle(Map<String, String> params, JsonObject data) throws Exception {
        URL url = new URL(decode(params.get("url")));
        if (!InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
            return reply(1, "local addresses only", data);
        }
        String type = params.get("type");
        String json = decode(params.get("data"));
        StringJoiner form = new StringJoiner("&");
        if (!json.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                form.add(e.getKey() + "=" + URLEncoder.encode(e.getValue().getAsString(), "UTF-8"));
            }
        }
        if ("get".equals(type) && form.length() > 0) {
            url = new URL(url + (url.getQuery() == null ? "?" : "&") + form);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        if (!"get".equals(type)) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "postJson".equals(type) ? "application/json" : "application/x-www-form-urlencoded");
        }
        String headers = decode(params.get("headers"));
        if (!headers.isEmpty()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(headers).getAsJsonObject().entrySet()) {
                connection.setRequestProperty(e.getKey(), e.getValue().getAsString());
            }
        }
        if (!"get".equals(type)) {
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("postJson".equals(type) ? json : form.toString()).getBytes(StandardCharsets.UTF_8));
            }
        }
        String answer = StandInServer.read(connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream());
        data.addProperty("urlResData", Base64.getEncoder().encodeToString(answer.getBytes(StandardCharsets.UTF_8)));
        return reply(0, "", data);
    }

    private static String decode(String base64) {
        return base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static StandInServer.Reply reply(int code, String msg, JsonObject data) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        json.add("data", data);
        return StandInServer.Reply.json(json);
    }
}
