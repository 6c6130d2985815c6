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

public class XzCenter {
    final Xz xz;
    private final Gson gson = new Gson();

    public String gameName = "";
    public String boxUrl = "";
    /** The password is changed with an SMS code to the bound phone (phone_pass "1"), not the old one. */
    public boolean resetBySms;
    public String fanli = "";
    public String vip = "";
    public final List<Gift> gifts = new ArrayList<>();
    public final List<Post> posts = new ArrayList<>();
    /** The six preset amounts of a platform-coin recharge. */
    public final List<Integer> amounts = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    /** Month cards for sale, their rules, the gold an opened card gives each day, the opened cards. */
    public final List<Card> cards = new ArrayList<>();
    public final List<String> rules = new ArrayList<>();
    public int dailyGold;
    public final Map<String, MonthCard> monthCards = new HashMap<>();
    /** By username: the gold record, the recharges that may be applied for, the applications. */
    public final Map<String, List<GoldRecord>> goldRecords = new HashMap<>();
    public final Map<String, List<Apply>> applicable = new HashMap<>();
    public final Map<String, List<Progress>> applications = new HashMap<>();

    XzCenter(Xz xz) {
        this.xz = xz;
        xz.center = this;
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

    /** A message to every player; releasetime in seconds since 1970. */
    public static class Message {
        public String name, releasetime, content;

        public Message(String name, String releasetime, String content) {
            this.name = name;
            this.releasetime = releasetime;
            this.content = content;
        }
    }

    public static class Card {
        public String price, days, card_name;

        public Card(String price, String days, String name) {
            this.price = price;
            this.days = days;
            card_name = name;
        }
    }

    /** An opened month card: last day (yyyyMMdd), gold claimed so far, the day of the last claim. */
    public static class MonthCard {
        final String end;
        int goldCount;
        String claimedOn = "";

        public MonthCard(String end) {
            this.end = end;
        }
    }

    public static class GoldRecord {
        public String name, gold, time;

        public GoldRecord(String name, int gold, String time) {
            this.name = name;
            this.gold = String.valueOf(gold);
            this.time = time;
        }
    }

    /** A recharge that may be applied for a rebate. */
    public static class Apply {
        public String date, game_limit = "", gid, addition = "", image = "", gamename, user_amount;

        public Apply(String gid, String gamename, String amount, String date) {
            this.gid = gid;
            this.gamename = gamename;
            user_amount = amount;
            this.date = date;
        }
    }

    /** A rebate application and its progress; ext_pt is the platform's reply. */
    public static class Progress {
        public String id, username, gid, state = "审核中", time, uptime, acttime = "", money, ext, ext_pt = "",
                gamename, image = "", addition = "", servername, roleid, rolename;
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

    /** The z-family answer (parseJson): code z, data d, message f (read only when e is there). */
    static JsonObject zd(int code, String msg, Object data) {
        return obj("z", code, "d", data, "e", "", "f", msg);
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
    }

    /** One page of ten, numbered from 1. */
    private JsonArray page(List<?> items, JsonObject request) {
        int from = (request.get("p").getAsInt() - 1) * 10;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + 10, items.size()); i++) {
            page.add(gson.toJsonTree(items.get(i)));
        }
        return page;
    }

    private static <T> List<T> of(Map<String, List<T>> byUser, String username) {
        if (!byUser.containsKey(username)) {
            byUser.put(username, new ArrayList<T>());
        }
        return byUser.get(username);
    }

    /** Whether the code is the last one sent to the phone (XzAccounts keeps the codes). */
    private boolean code(String phone, String code) {
        return code.equals(xz.login.codes.get(phone));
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

    /** The code to bind (b "1"), unbind (b "7") or reset the password with (b "5"). */
    public JsonObject sendSmsCode(JsonObject request) {
        String phone = Xz.str(request, "a");
        if (phone.length() != 11) {
            return Xz.cmd(0, "手机号码格式错误", "");
        }
        xz.login.issueCode(phone);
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

    // ---- sub-accounts (XzAccounts keeps them) ----

    public JsonObject getTrumpetList(JsonObject request) {
        return xz.login.getTrumpets(request);
    }

    public JsonObject updateTrumpetNickname(JsonObject request) {
        JsonArray list = xz.login.trumpets.get(xz.user(request, "u") + "/" + Xz.str(request, "g"));
        for (JsonElement trumpet : list == null ? new JsonArray() : list) {
            if (trumpet.getAsJsonObject().get("username").getAsString().equals(Xz.str(request, "x"))) {
                trumpet.getAsJsonObject().addProperty("nickname", Xz.str(request, "n"));
                return Xz.cmd(1, "修改成功", "");
            }
        }
        return Xz.cmd(0, "小号不存在", "");
    }

    // ---- rebate, gift and activity tabs ----

    public JsonObject getRebate(JsonObject request) {
        return Xz.cmd(1, "", obj("fanli", fanli, "vip", vip));
    }

    public JsonObject requestGiftList(JsonObject request) {
        String username = xz.user(request, "u");
        JsonArray lists = new JsonArray();
        for (Gift gift : gifts) {
            lists.add(obj("id", gift.id, "name", gift.name, "end_time", gift.endTime, "excerpt", gift.excerpt,
                    "card_context", gift.given.containsKey(username) ? gift.given.get(username) : ""));
        }
        return Xz.cmd(1, "", obj("lists", lists));
    }

    public JsonObject receiveGift(JsonObject request) {
        String username = xz.user(request, "u");
        if (xz.account(username) == null) {
            return Xz.cmd(0, "账号不存在", "");
        }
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
        return obj("code", "1", "msg", "", "data", obj("total_page", (posts.size() + 9) / 10, "lists", page(posts, request)));
    }

    public JsonObject getPostDetail(JsonObject request) {
        for (Post post : posts) {
            if (post.id.equals(Xz.str(request, "post_id"))) {
                return Xz.cmd(1, "", gson.toJsonTree(post));
            }
        }
        return Xz.cmd(0, "文章不存在", "");
    }

    // ---- platform coins, messages, vouchers ----

    /** The whole body is the answer: {code, msg, data: [six amounts]}. */
    public JsonObject getRechargeAmounts(JsonObject request) {
        return amounts.size() < 6 ? obj("code", 0, "msg", "未设置充值金额", "data", new JsonArray())
                : obj("code", 1, "msg", "", "data", gson.toJsonTree(amounts));
    }

    public JsonObject getUserBalance(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "username"));
        return account == null ? Xz.cmd(0, "账号不存在", "") : Xz.cmd(1, "", obj("ptb", account.ptb));
    }

    /** 平台币 and 月卡 by Alipay: parseAlipayJson (z, b = msg, c = the order info PayTask takes). */
    public JsonObject createAlipayOrder(JsonObject request) {
        return obj("z", 1, "b", "", "c", "out_trade_no=" + order(request) + "&total_amount=" + Xz.str(request, "price"));
    }

    /** 平台币 and 月卡 by WeChat: code, msg, data = the pay page (it answers unpaid). */
    public JsonObject createWechatH5Order(JsonObject request) {
        return Xz.cmd(1, "", xz.base + "wxPayPage?order=" + order(request));
    }

    public JsonObject createWechatAppOrder(JsonObject request) {
        return createWechatH5Order(request);
    }

    public JsonObject createWechatClientOrder(JsonObject request) {
        return createWechatH5Order(request);
    }

    public JsonObject createWechatOrder(JsonObject request) {
        return createWechatH5Order(request);
    }

    public JsonObject createWechatRechargeOrder(JsonObject request) {
        return createWechatH5Order(request);
    }

    /** Keeps the order, unpaid, with the cashier's, and gives its number. */
    private String order(JsonObject request) {
        JsonObject order = request.deepCopy();
        order.addProperty("order", String.valueOf(xz.pay.orders.size() + 1));
        order.addProperty("paid", false);
        xz.pay.orders.add(order);
        return order.get("order").getAsString();
    }

    public JsonObject getMessageList(JsonObject request) {
        return Xz.cmd(1, "", obj("page_count", (messages.size() + 9) / 10, "list", page(messages, request)));
    }

    public JsonObject getBalance(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "username"));
        return account == null ? Xz.cmd(0, "账号不存在", "") : Xz.cmd(1, "", obj("gold", account.gold, "djq", account.djq));
    }

    /** Gold to vouchers at 10 to 1. */
    public JsonObject exchangeVoucher(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "username"));
        int djq = Integer.parseInt(Xz.str(request, "djq"));
        if (account == null || djq <= 0) {
            return Xz.cmd(0, "请输入兑换数量", "");
        }
        if (account.gold < djq * 10) {
            return Xz.cmd(0, "金币不足", "");
        }
        account.gold -= djq * 10;
        account.djq += djq;
        return Xz.cmd(1, "兑换成功", "");
    }

    // ---- month card and gold ----

    public JsonObject getMonthUserInfo(JsonObject request) {
        MonthCard card = monthCards.get(xz.user(request, "u"));
        boolean open = card != null && card.end.compareTo(today()) >= 0;
        return zd(1, "", obj("open_monthcard", open ? 1 : 0, "gold_count", open ? card.goldCount : 0,
                "monthcard_end", open ? card.end : "", "is_have", open && today().equals(card.claimedOn) ? 1 : 0,
                "jinbi", dailyGold));
    }

    public JsonObject getBeanList(JsonObject request) {
        return zd(1, "", obj("c", gson.toJsonTree(cards), "gz", gson.toJsonTree(rules)));
    }

    /** The daily claim of an opened card. */
    public JsonObject openCard(JsonObject request) {
        String username = xz.user(request, "u");
        MonthCard card = monthCards.get(username);
        Xz.Account account = xz.account(username);
        if (account == null || card == null || card.end.compareTo(today()) < 0) {
            return zd(0, "未开通月卡", "");
        }
        if (today().equals(card.claimedOn)) {
            return zd(0, "今日已领取", "");
        }
        card.claimedOn = today();
        card.goldCount += dailyGold;
        account.gold += dailyGold;
        of(goldRecords, username).add(0, new GoldRecord("月卡每日领取", dailyGold, today()));
        return zd(1, "领取成功", "");
    }

    public JsonObject getGoldList(JsonObject request) {
        List<GoldRecord> records = of(goldRecords, xz.user(request, "u"));
        return Xz.cmd(1, "", obj("total_page", (records.size() + 9) / 10, "list", page(records, request)));
    }

    // ---- rebate applications ----

    public JsonObject getApplyList(JsonObject request) {
        return Xz.cmd(1, "", gson.toJsonTree(of(applicable, xz.user(request, "u"))));
    }

    public JsonObject getProgressList(JsonObject request) {
        return Xz.cmd(1, "", gson.toJsonTree(of(applications, xz.user(request, "u"))));
    }

    public JsonObject submitApply(JsonObject request) {
        if (Xz.str(request, "servername").isEmpty() || Xz.str(request, "rolename").isEmpty()) {
            return Xz.cmd(0, "请填写区服和角色名", "");
        }
        Progress progress = new Progress();
        progress.username = xz.user(request, "username");
        List<Progress> list = of(applications, progress.username);
        progress.id = String.valueOf(list.size() + 1);
        progress.gid = Xz.str(request, "gid");
        progress.time = Xz.str(request, "time");
        progress.uptime = today();
        progress.money = Xz.str(request, "money");
        progress.ext = Xz.str(request, "ext");
        progress.servername = Xz.str(request, "servername");
        progress.roleid = Xz.str(request, "roleid");
        progress.rolename = Xz.str(request, "rolename");
        progress.gamename = gameName;
        list.add(progress);
        return Xz.cmd(1, "申请已提交", "");
    }
}
