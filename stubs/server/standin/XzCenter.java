/*
 * STAND-IN (part of the stand-in server, see StandInServer): XZSDK's calls for the user center and its sub-screens.
 * Each public method answers /xz/<its name>. What it answers comes from the accounts in Xz and what a
 * run or test puts into the fields below.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class XzCenter {
    final Xz xz;
    private final Gson gson = new Gson();
    private final Random random = new Random();

    public String gameName = "";
    public String boxUrl = "";
    /** The password is changed with an SMS code to the bound phone (phone_pass "1"), not the old one. */
    public boolean resetBySms;
    public String fanli = "";
    public String vip = "";
    /** SMS codes issued, by phone number (an SMS is a device the stand-in does not have). */
    public final Map<String, String> codes = new HashMap<>();
    public final List<Gift> gifts = new ArrayList<>();
    public final List<Post> posts = new ArrayList<>();

    XzCenter(Xz xz) {
        this.xz = xz;
    }

    /** A gift pack: its codes, each handed out once, and who got which. */
    public static class Gift {
        final String id, name, endTime, excerpt;
        final List<String> codes = new ArrayList<>();
        final Map<String, String> given = new HashMap<>();

        public Gift(String id, String name, String endTime, String excerpt, String... codes) {
            this.id = id;
            this.name = name;
            this.endTime = endTime;
            this.excerpt = excerpt;
            this.codes.addAll(java.util.Arrays.asList(codes));
        }
    }

    /** An activity post; the fields are named as the client reads them. */
    public static class Post {
        public String id, post_title, post_date, post_content;

        public Post(String id, String title, String date, String content) {
            this.id = id;
            post_title = title;
            post_date = date;
            post_content = content;
        }
    }

    /** {k: v, ...}; numbers stay numbers, JSON stays JSON, anything else becomes text. */
    static JsonObject obj(Object... namesAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            json.add((String) namesAndValues[i], value instanceof JsonElement ? (JsonElement) value
                    : value instanceof Number ? new JsonPrimitive((Number) value) : new JsonPrimitive(String.valueOf(value)));
        }
        return json;
    }

    /** Whether the code is the one issued to the phone; a matching code is used up. */
    private boolean code(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    // ---- account tab ----

    public JsonObject getUserCenter(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "u"));
        if (account == null) {
            return Xz.cmd(0, "账号不存在", "");
        }
        return Xz.cmd(1, "", obj("gamename", gameName, "user_login", account.username, "money", account.ptb,
                "djq", account.djq, "certification", account.realName.isEmpty() ? "1" : "2", "mobile", account.phone,
                "avatar", "", "phone_pass", resetBySms ? "1" : "0", "downing_box_url", boxUrl));
    }

    public JsonObject sendSmsCode(JsonObject request) {
        String phone = Xz.str(request, "a");
        if (phone.length() != 11) {
            return Xz.cmd(0, "手机号码格式错误", "");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        System.out.println("stand-in SMS to " + phone + ": " + code);
        return Xz.cmd(1, "验证码已发送", "");
    }

    public JsonObject bindNewMobile(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "u"));
        if (account == null || !account.password.equals(Xz.str(request, "p"))) {
            return Xz.cmd(0, "密码错误", "");
        }
        String phone = Xz.str(request, "m");
        if (!code(phone, Xz.str(request, "y"))) {
            return Xz.cmd(0, "验证码错误", "");
        }
        account.phone = phone;
        return Xz.cmd(1, "绑定成功", "");
    }

    /** Unbinds the phone the account has bound. */
    public JsonObject bindMobile(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "u"));
        String phone = Xz.str(request, "m");
        if (account == null || !phone.equals(account.phone)) {
            return Xz.cmd(0, "不是绑定的手机号", "");
        }
        if (!code(phone, Xz.str(request, "y"))) {
            return Xz.cmd(0, "验证码错误", "");
        }
        account.phone = "";
        return Xz.cmd(1, "解绑成功", "");
    }

    public JsonObject changePassword(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "u"));
        if (account == null || !account.password.equals(Xz.str(request, "op"))) {
            return Xz.cmd(0, "原密码错误", "");
        }
        account.password = Xz.str(request, "np");
        return Xz.cmd(1, "密码修改成功", obj("username", account.username, "password", account.password, "qks", ""));
    }

    public JsonObject verifyRealName(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "i"));
        String name = Xz.str(request, "r");
        String idCard = Xz.str(request, "id");
        if (account == null || name.isEmpty() || idCard.isEmpty()) {
            return Xz.cmd(0, "请填写姓名和身份证号", "请填写姓名和身份证号");
        }
        account.realName = name;
        account.idCard = idCard;
        return Xz.cmd(1, "认证成功", "认证成功");
    }

    // ---- rebate, gift and activity tabs ----

    public JsonObject getRebate(JsonObject request) {
        return Xz.cmd(1, "", obj("fanli", fanli, "vip", vip));
    }

    public JsonObject requestGiftList(JsonObject request) {
        String username = Xz.str(request, "u");
        JsonArray lists = new JsonArray();
        for (Gift gift : gifts) {
            lists.add(obj("id", gift.id, "name", gift.name, "end_time", gift.endTime, "excerpt", gift.excerpt,
                    "card_context", gift.given.containsKey(username) ? gift.given.get(username) : ""));
        }
        return Xz.cmd(1, "", obj("lists", lists));
    }

    public JsonObject receiveGift(JsonObject request) {
        String username = Xz.str(request, "u");
        for (Gift gift : gifts) {
            if (gift.id.equals(Xz.str(request, "c"))) {
                if (gift.given.containsKey(username)) {
                    return Xz.cmd(0, "您已领取过该礼包", "");
                }
                if (gift.codes.isEmpty()) {
                    return Xz.cmd(0, "礼包已领完", "");
                }
                gift.given.put(username, gift.codes.remove(0));
                return Xz.cmd(1, "领取成功", gift.given.get(username));
            }
        }
        return Xz.cmd(0, "礼包不存在", "");
    }

    /** The whole body is the answer: {code: "1", msg, data: {total_page, lists}}, ten posts a page. */
    public JsonObject getActivities(JsonObject request) {
        int from = (request.get("p").getAsInt() - 1) * 10;
        JsonArray lists = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + 10, posts.size()); i++) {
            lists.add(gson.toJsonTree(posts.get(i)));
        }
        return obj("code", "1", "msg", "", "data", obj("total_page", (posts.size() + 9) / 10, "lists", lists));
    }

    public JsonObject getPostDetail(JsonObject request) {
        for (Post post : posts) {
            if (post.id.equals(Xz.str(request, "post_id"))) {
                return Xz.cmd(1, "", gson.toJsonTree(post));
            }
        }
        return Xz.cmd(0, "文章不存在", "");
    }
}
