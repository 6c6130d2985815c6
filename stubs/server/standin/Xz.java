/*
 * STAND-IN for XZSDK's backend (part of the stand-in server, see StandInServer). ApiClient posts
 * JSON to /xz/<method>; the public method of that name in Xz or one of its areas answers it.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Xz implements StandInServer.Backend {

    /** The game's settings, as a run or test sets them. */
    public static class Game {
        public double discount = 1.0;
        public String theme = "xz";
        public String notice = "";
        public String ttbrate = "10";
        public String serviceQq = "";
        public String serviceTel = "";
        public String serviceGroup = "";
    }

    /** One account and what the stand-in keeps for it. */
    public static class Account {
        public String username;
        public String password;
        public String phone = "";
        public String realName = "";
        public String idCard = "";
        public int ptb;
        public int djq;
        public int gold;
        /** The roles uploaded, by sub-account. */
        public final Map<String, List<JsonObject>> roles = new LinkedHashMap<>();
    }

    final String base;
    public final Game game = new Game();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<String> loggedOut = new ArrayList<>();
    public XzPay pay; // set by XzPay
    public XzCenter center; // set by XzCenter
    public XzAccounts login; // set by XzAccounts
    private final Object[] areas = {this, new XzAccounts(this), new XzPay(this), new XzCenter(this)};

    Xz(String base) {
        this.base = base;
    }

    /** The account of that name, or the one a phone number is bound to (the phone login keeps the number as the name). */
    public synchronized Account account(String username) {
        Account account = accounts.get(username);
        return account != null || username.isEmpty() ? account : login.byPhone(username);
    }

    /** The account name the request gives under the key, a bound phone number standing for its account. */
    String user(JsonObject request, String key) {
        Account account = account(str(request, key));
        return account == null ? str(request, key) : account.username;
    }

    @Override
    public synchronized StandInServer.Reply answer(String path, Map<String, String> params, String body) throws Exception {
        JsonObject request = body.trim().isEmpty() ? new com.google.gson.Gson().toJsonTree(params).getAsJsonObject()
                : JsonParser.parseString(body).getAsJsonObject();
        for (Object area : areas) {
            Method method;
            try {
                method = area.getClass().getMethod(path, JsonObject.class);
            } catch (NoSuchMethodException e) {
                continue;
            }
            try {
                Object answer = method.invoke(area, request);
                return answer instanceof StandInServer.Reply ? (StandInServer.Reply) answer : StandInServer.Reply.json(answer);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
        }
        return StandInServer.Reply.notFound();
    }

    static String str(JsonObject request, String key) {
        JsonElement value = request.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The c/m/d answer, with code/msg/data beside it for the parsers that read those. */
    static JsonObject cmd(int code, String msg, Object data) {
        JsonObject answer = new JsonObject();
        JsonElement d = data instanceof JsonElement ? (JsonElement) data : new com.google.gson.JsonPrimitive(String.valueOf(data));
        answer.addProperty("c", code);
        answer.addProperty("m", msg);
        answer.add("d", d);
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.add("data", d);
        return answer;
    }

    // ---- init, pay config, role, logout, coins ----

    public JsonObject initialize(JsonObject request) {
        JsonObject data = new JsonObject();
        data.addProperty("theme", game.theme);
        data.addProperty("notice", game.notice);
        data.addProperty("ttbrate", game.ttbrate);
        data.addProperty("service_qq", game.serviceQq);
        data.addProperty("service_tel", game.serviceTel);
        data.addProperty("service_q_group", game.serviceGroup);
        return cmd(1, "", data);
    }

    public JsonObject fetchPayConfig(JsonObject request) {
        return cmd(1, "", new com.google.gson.JsonPrimitive(game.discount));
    }

    public JsonObject uploadRoleInfo(JsonObject request) {
        Account account = account(str(request, "username"));
        if (account == null) {
            return cmd(0, "账号不存在", "");
        }
        if (str(request, "roleid").isEmpty()) {
            return cmd(0, "角色ID为空", "");
        }
        account.roles.computeIfAbsent(str(request, "trumpetusername"), k -> new ArrayList<>()).add(request);
        return cmd(1, "角色信息已保存", "");
    }

    public JsonObject logout(JsonObject request) {
        JsonObject answer = new JsonObject();
        String username = str(request, "username");
        boolean known = account(username) != null;
        if (known) {
            loggedOut.add(username);
        }
        answer.addProperty("z", known ? 1 : 0);
        answer.addProperty("b", known ? "已退出" : "账号不存在");
        return answer;
    }

    public JsonObject queryCoins(JsonObject request) {
        Account account = account(str(request, "b"));
        JsonObject answer = new JsonObject();
        answer.addProperty("z", account == null ? 0 : 1);
        answer.addProperty("b", account == null ? "" : String.valueOf(account.ptb));
        answer.addProperty("c", account == null ? "账号不存在" : "");
        return answer;
    }
}
