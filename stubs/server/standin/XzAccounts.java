/*
 * STAND-IN (part of the stand-in server, see StandInServer): XZSDK's calls for accounts, passwords, sub-accounts, real names, notices, SMS codes.
 * Each public method answers /xz/<its name>.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class XzAccounts {
    final Xz xz;
    /** sub-accounts per "account/gameid", and the account each sub-account belongs to */
    final Map<String, JsonArray> trumpets = new HashMap<>();
    final Map<String, String> owners = new HashMap<>();
    /** "account/gameid" whose real name on record is confirmed for that game */
    final Set<String> realNamed = new HashSet<>();
    /** the last SMS code issued per phone number */
    final Map<String, String> codes = new HashMap<>();
    final Set<String> noticeRead = new HashSet<>();
    final Random random = new Random();

    XzAccounts(Xz xz) {
        this.xz = xz;
        xz.login = this;
    }

    /** The parseLoginJson answer: z, b, c, d ... and always e, or the client skips x. */
    JsonObject loginAnswer(Xz.Account account, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("z", error == null ? 1 : 0);
        answer.addProperty("x", error == null ? "登录成功" : error);
        answer.addProperty("e", error == null ? String.valueOf(System.currentTimeMillis() / 1000) : "");
        if (error == null) {
            answer.addProperty("b", account.username);
            answer.addProperty("c", account.password);
            answer.addProperty("d", UUID.randomUUID().toString());
            answer.addProperty("rz", account.realName.isEmpty() ? "0" : "1");
            answer.addProperty("sid", "1");
            answer.addProperty("qks", "");
            answer.addProperty("at", "");
            answer.addProperty("must_certification", "0");
        }
        return answer;
    }

    /** Account login, or (Trumpet_Activity) the real name on record confirmed for a game. */
    public JsonObject login(JsonObject request) {
        if (request.has("i")) {
            Xz.Account account = xz.account(Xz.str(request, "i"));
            boolean same = account != null && !account.realName.isEmpty() && account.realName.equals(Xz.str(request, "r"))
                    && account.idCard.equals(Xz.str(request, "id"));
            if (same) {
                realNamed.add(account.username + "/" + Xz.str(request, "gid"));
            }
            return loginAnswer(account, same ? null : "实名信息不符");
        }
        Xz.Account account = xz.account(Xz.str(request, "username"));
        if (account == null) {
            return loginAnswer(null, "账号不存在");
        }
        return loginAnswer(account, account.password.equals(Xz.str(request, "password")) ? null : "密码错误");
    }

    public JsonObject loginByAccount(JsonObject request) {
        return login(request);
    }

    public JsonObject quickLogin(JsonObject request) {
        return login(request);
    }

    /** The oneregJson answer: z, b, c (msg). */
    static JsonObject reg(int code, String username, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("z", code);
        answer.addProperty("b", username);
        answer.addProperty("c", msg);
        return answer;
    }

    public JsonObject register(JsonObject request) {
        String username = Xz.str(request, "username");
        if (username.isEmpty() || xz.accounts.containsKey(username)) {
            return reg(0, username, "账号已存在");
        }
        Xz.Account account = new Xz.Account();
        account.username = username;
        account.password = Xz.str(request, "password");
        xz.accounts.put(username, account);
        return reg(1, username, "注册成功");
    }

    public JsonObject getTrumpets(JsonObject request) {
        return Xz.cmd(1, "", trumpets.getOrDefault(xz.user(request, "z") + "/" + Xz.str(request, "c"), new JsonArray()));
    }

    public JsonObject addTrumpet(JsonObject request) {
        String username = xz.user(request, "z");
        if (xz.account(username) == null) {
            return Xz.cmd(0, "账号不存在", new JsonArray());
        }
        JsonArray list = trumpets.computeIfAbsent(username + "/" + Xz.str(request, "c"), k -> new JsonArray());
        JsonObject trumpet = new JsonObject();
        String name = username + "_" + (owners.size() + 1);
        trumpet.addProperty("username", name);
        trumpet.addProperty("nickname", Xz.str(request, "x"));
        trumpet.addProperty("sign", UUID.randomUUID().toString());
        trumpet.addProperty("login_time", String.valueOf(System.currentTimeMillis() / 1000));
        list.add(trumpet);
        owners.put(name, username);
        return Xz.cmd(1, "添加成功", list);
    }

    /** 1 once the owner's real name is confirmed for the game; -98 with the one on record; -99 without one. */
    public JsonObject verifyTrumpet(JsonObject request) {
        Xz.Account account = xz.account(owners.getOrDefault(Xz.str(request, "z"), ""));
        if (account == null) {
            return Xz.cmd(0, "", "小号不存在");
        }
        if (account.realName.isEmpty()) {
            return Xz.cmd(-99, "", "请先实名认证");
        }
        if (!realNamed.contains(account.username + "/" + Xz.str(request, "c"))) {
            JsonObject last = new JsonObject();
            last.addProperty("realname", account.realName);
            last.addProperty("id_card", account.idCard);
            return Xz.cmd(-98, "", last.toString());
        }
        return Xz.cmd(1, "", "验证成功");
    }

    public JsonObject realNameAuth(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "i"));
        if (account == null || Xz.str(request, "r").trim().isEmpty() || Xz.str(request, "id").trim().isEmpty()) {
            return Xz.cmd(0, "", "实名认证失败");
        }
        account.realName = Xz.str(request, "r");
        account.idCard = Xz.str(request, "id");
        realNamed.add(account.username + "/" + Xz.str(request, "gid"));
        return Xz.cmd(1, "", "实名认证成功");
    }

    /** The game's notice, until the account has read it; no data when the game has none. */
    public JsonObject queryNotice(JsonObject request) {
        JsonObject notice = new JsonObject();
        notice.addProperty("id", "1");
        notice.addProperty("status", xz.game.notice.isEmpty() || noticeRead.contains(xz.user(request, "z")) ? 0 : 1);
        notice.addProperty("content", xz.game.notice);
        return Xz.cmd(1, "", xz.game.notice.isEmpty() ? "" : notice.toString());
    }

    public JsonObject confirmNotice(JsonObject request) {
        noticeRead.add(xz.user(request, "z"));
        return Xz.cmd(1, "", "");
    }

    // ---- SMS codes: the stand-in has no SMS device; it prints each code and answers it on /xz/sms?phone= ----

    Xz.Account byPhone(String phone) {
        for (Xz.Account account : xz.accounts.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    void issueCode(String phone) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("stand-in SMS to " + phone + ": " + code);
    }

    boolean codeMatches(JsonObject request) {
        return Xz.str(request, "identifycode").equals(codes.get(Xz.str(request, "username")));
    }

    /** The lookup of the last code sent to a number (GET /xz/sms?phone=...). */
    public JsonObject sms(JsonObject request) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", codes.getOrDefault(Xz.str(request, "phone"), ""));
        return answer;
    }

    /** The parseJson answer: z, d = "1" (the number has an account) or "2" (new), e, f (msg). */
    public JsonObject sendLoginCode(JsonObject request) {
        String phone = Xz.str(request, "phone");
        issueCode(phone);
        JsonObject answer = new JsonObject();
        answer.addProperty("z", 1);
        answer.addProperty("d", byPhone(phone) == null ? "2" : "1");
        answer.addProperty("e", "");
        answer.addProperty("f", "验证码已发送");
        return answer;
    }

    public JsonObject registerByCode(JsonObject request) {
        String phone = Xz.str(request, "username");
        if (!codeMatches(request)) {
            return reg(0, phone, "验证码错误");
        }
        if (byPhone(phone) != null || xz.accounts.containsKey(phone)) {
            return reg(-7, phone, "手机号已注册");
        }
        Xz.Account account = new Xz.Account();
        account.username = phone;
        account.phone = phone;
        account.password = String.valueOf(100000 + random.nextInt(900000));
        xz.accounts.put(phone, account);
        return reg(1, phone, "注册成功");
    }

    public JsonObject phoneLogin(JsonObject request) {
        Xz.Account account = byPhone(Xz.str(request, "username"));
        if (account == null) {
            return loginAnswer(null, "手机号未注册");
        }
        return loginAnswer(account, codeMatches(request) ? null : "验证码错误");
    }

    public JsonObject sendIdentifyCode(JsonObject request) {
        String phone = Xz.str(request, "phone");
        if (byPhone(phone) == null) {
            return Xz.cmd(0, "该手机号未注册", "");
        }
        issueCode(phone);
        return Xz.cmd(1, "验证码已发送", "");
    }

    public JsonObject resetPassword(JsonObject request) {
        if (request.has("yzm")) { // the user center's form (code sent by sendSmsCode): phone, yzm, password
            request.addProperty("username", Xz.str(request, "phone"));
            request.addProperty("identifycode", Xz.str(request, "yzm"));
        }
        Xz.Account account = byPhone(Xz.str(request, "username"));
        if (account == null || !codeMatches(request)) {
            return Xz.cmd(0, "验证码错误", "");
        }
        account.password = Xz.str(request, "password");
        JsonObject data = new JsonObject();
        data.addProperty("username", account.username);
        return Xz.cmd(1, "密码修改成功", data);
    }
}
