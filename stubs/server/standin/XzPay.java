/*
 * STAND-IN (part of the stand-in server, see StandInServer): XZSDK's calls for the cashier: channels, coupons, balances, orders.
 * Each public method answers /xz/<its name>. It pays from the account's voucher (djq, in yuan) and
 * platform-coin (ptb) balances and sells nothing itself: a run or test puts balances and coupons in.
 * Alipay and WeChat orders stay unpaid: the WeChat pay page answers unpaid.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class XzPay {
    static final String UNNAMED = "账号未实名,不能充值";
    static final String[] CHANNELS = {"", "代金券支付", "平台币支付", "支付宝支付", "微信支付", "微信支付", "微信支付"};
    final Xz xz;
    /** The game's pay channels in the cashier's order: 1 代金券, 2 平台币, 3 支付宝, 4 微信H5, 5 海贝, 6 SDe. */
    public int[] channels = {3, 4, 5, 6, 1, 2};
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<JsonObject> orders = new ArrayList<>();

    XzPay(Xz xz) {
        this.xz = xz;
        xz.pay = this;
    }

    /** A coupon (抵扣券) of an account, worth amount yuan off an order. */
    public static class Coupon {
        public String id;
        public String username;
        public int amount;
        public boolean used;
    }

    public synchronized Coupon coupon(String username, int amount) {
        Coupon coupon = new Coupon();
        coupon.id = String.valueOf(coupons.size() + 1);
        coupon.username = username;
        coupon.amount = amount;
        coupons.add(coupon);
        return coupon;
    }

    public JsonObject getPayChannels(JsonObject request) {
        JsonArray list = new JsonArray();
        for (int id : channels) {
            JsonObject channel = new JsonObject();
            channel.addProperty("channelId", id);
            channel.addProperty("channelDes", CHANNELS[id]);
            list.add(channel);
        }
        return Xz.cmd(1, "", list);
    }

    /** The account's unused coupons for an order: usable when worth no more than the order. */
    public JsonObject getCoupons(JsonObject request) {
        JsonObject data = new JsonObject();
        data.add("usable", new JsonArray());
        data.add("unusable", new JsonArray());
        double money = Double.parseDouble(Xz.str(request, "money"));
        String username = xz.user(request, "username");
        for (Coupon coupon : coupons) {
            if (coupon.username.equals(username) && !coupon.used) {
                JsonObject item = new JsonObject();
                item.addProperty("id", coupon.id);
                item.addProperty("reduce_number", String.valueOf(coupon.amount));
                data.getAsJsonArray(coupon.amount <= money ? "usable" : "unusable").add(item);
            }
        }
        return Xz.cmd(1, "", data);
    }

    /** The account's coupons: used (is_use) and unused (un_use). */
    public JsonObject getMyCoupons(JsonObject request) {
        JsonObject data = new JsonObject();
        data.add("is_use", new JsonArray());
        data.add("un_use", new JsonArray());
        String username = xz.user(request, "username");
        for (Coupon coupon : coupons) {
            if (coupon.username.equals(username)) {
                JsonObject item = new JsonObject();
                item.addProperty("coupon_name", "抵扣券");
                item.addProperty("coupon_money", String.valueOf(coupon.amount));
                item.addProperty("end_time", "长期有效");
                data.getAsJsonArray(coupon.used ? "is_use" : "un_use").add(item);
            }
        }
        return Xz.cmd(1, "", data);
    }

    /** {i: username, r: name, id: ID card number, gid}; the answer's d is the message. */
    public JsonObject submitRealName(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "i"));
        if (account == null || Xz.str(request, "r").isEmpty() || Xz.str(request, "id").isEmpty()) {
            return Xz.cmd(0, "", account == null ? "账号不存在" : "请填写姓名和身份证号");
        }
        account.realName = Xz.str(request, "r");
        account.idCard = Xz.str(request, "id");
        return Xz.cmd(1, "", "实名认证成功");
    }

    /** 0元支付: the coupon covers the whole price. payJson: z, b = msg. */
    public JsonObject pay(JsonObject request) {
        String refused = refused(request);
        if (refused == null && (coupon(request) == null || price(request) > 0)) {
            refused = "抵扣券不足以支付";
        }
        if (refused == null) {
            paid(order(request, 0));
        }
        return z(refused, "b", "支付成功");
    }

    /** 代金券支付: the full price, no discount, from the voucher balance. payJson: z, b = msg. */
    public JsonObject charge(JsonObject request) {
        String refused = refused(request);
        Xz.Account account = xz.account(Xz.str(request, "username"));
        double price = Double.parseDouble(Xz.str(request, "amount"));
        if (refused == null && price > account.djq) {
            refused = "代金券余额不足";
        }
        if (refused == null) {
            account.djq = (int) Math.round(account.djq - price);
            paid(order(request, price));
        }
        return z(refused, "b", "支付成功");
    }

    /** 平台币支付: 10 coins a yuan of the discounted price. parseTTBJson: z, c = msg, b = order. */
    public JsonObject payWithCoins(JsonObject request) {
        String refused = refused(request);
        Xz.Account account = xz.account(Xz.str(request, "username"));
        long coins = Math.round(price(request) * 10);
        if (refused == null && coins > account.ptb) {
            refused = "平台币余额不足";
        }
        JsonObject answer = z(refused, "c", "支付成功");
        if (refused == null) {
            account.ptb -= coins;
            answer.addProperty("b", paid(order(request, coins)));
        }
        return answer;
    }

    /** parseAlipayJson: z, b = msg, c = the order info PayTask takes. */
    public JsonObject requestAlipayOrder(JsonObject request) {
        String refused = refused(request);
        JsonObject answer = z(refused, "b", "");
        if (refused == null) {
            answer.addProperty("c", "out_trade_no=" + order(request, price(request)) + "&total_amount=" + price(request));
        }
        return answer;
    }

    /** parseWXH5payJson: code, msg, data = the pay page. */
    public JsonObject requestWXH5Order(JsonObject request) {
        return wechat(request);
    }

    public JsonObject requestHaiBeiOrder(JsonObject request) {
        return wechat(request);
    }

    public JsonObject requestSDePayOrder(JsonObject request) {
        return wechat(request);
    }

    /** The WeChat pay page of an order: it answers unpaid through the app's "Android" interface. */
    public StandInServer.Reply wxPayPage(JsonObject request) {
        return StandInServer.Reply.text("text/html", "<html><body>微信支付: 未支付"
                + "<script>Android.payResult(\"unpaid\")</script></body></html>");
    }

    private JsonObject wechat(JsonObject request) {
        String refused = refused(request);
        return Xz.cmd(refused == null ? 1 : 0, refused == null ? "" : refused, refused == null
                ? xz.base + "wxPayPage?order=" + order(request, price(request)) : "");
    }

    private String refused(JsonObject request) {
        Xz.Account account = xz.account(Xz.str(request, "username"));
        return account == null ? "账号不存在" : account.realName.isEmpty() ? UNNAMED : null;
    }

    private Coupon coupon(JsonObject request) {
        String username = xz.user(request, "username");
        for (Coupon coupon : coupons) {
            if (coupon.id.equals(Xz.str(request, "couponid")) && coupon.username.equals(username) && !coupon.used) {
                return coupon;
            }
        }
        return null;
    }

    /** The order's money less its coupon, times the game's discount, in yuan. */
    private double price(JsonObject request) {
        Coupon coupon = coupon(request);
        double price = Math.max(0, Double.parseDouble(Xz.str(request, "money")) - (coupon == null ? 0 : coupon.amount));
        return Math.round(price * xz.game.discount * 100) / 100.0;
    }

    /** Keeps the order (unpaid) and gives its number. */
    private synchronized String order(JsonObject request, double price) {
        JsonObject order = request.deepCopy();
        order.addProperty("order", String.valueOf(orders.size() + 1));
        order.addProperty("price", price);
        order.addProperty("paid", false);
        orders.add(order);
        return order.get("order").getAsString();
    }

    /** Marks the order paid and its coupon used. */
    private String paid(String id) {
        JsonObject order = orders.get(Integer.parseInt(id) - 1);
        Coupon coupon = coupon(order);
        if (coupon != null) {
            coupon.used = true;
        }
        order.addProperty("paid", true);
        return id;
    }

    private static JsonObject z(String refused, String msgKey, String ok) {
        JsonObject answer = new JsonObject();
        answer.addProperty("z", refused == null ? 1 : 0);
        answer.addProperty(msgKey, refused == null ? ok : refused);
        return answer;
    }
}
