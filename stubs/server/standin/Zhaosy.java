/*
 * STAND-IN for the zhaosy SDK's backend (part of the stand-in server, see StandInServer): the init call
 * (channel/geturl, which points the SDK back here), the role, online-time and password calls, the web pages
 * the SDK shows (login, pay, account, customer service, gift bag) and the float icon's images. It keeps
 * users, passwords, sign-in tokens, roles and heartbeats. Users are added through Java (addUser).
 */
package standin;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.imageio.ImageIO;

public class Zhaosy implements StandInServer.Backend {

    /** One user and what the stand-in keeps for it. */
    public static class User {
        public String id;
        public String name;
        public String password;
        public String subId = "";
        public String subName = "";
        public String token;
        public int heartbeats;
        public final List<Map<String, String>> roles = new ArrayList<>();
    }

    /** The float icon's images by file name, each a colour of its own. */
    private static final Map<String, Integer> IMAGES = Map.of(
            "button0.png", 0x1E88E5, "button1.png", 0x43A047, "yc.png", 0x757575, "button4.png", 0xFB8C00);

    final String base;
    public final Map<String, User> users = new LinkedHashMap<>();
    private int nextId = 10001;

    Zhaosy(String base) {
        this.base = base.substring(0, base.length() - 1);
    }

    /** Adds (or replaces) a user; a non-empty subName gives it a sub-account (小号). */
    public synchronized User addUser(String name, String password, String subName) {
        User user = new User();
        user.id = String.valueOf(nextId++);
        user.name = name;
        user.password = password;
        if (!subName.isEmpty()) {
            user.subId = user.id + "01";
            user.subName = subName;
        }
        users.put(name, user);
        return user;
    }

    private User byToken(String token) {
        for (User user : users.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public synchronized StandInServer.Reply answer(String path, Map<String, String> params, String body) throws IOException {
        JsonObject answer = new JsonObject();
        User user = byToken(params.get("token") != null ? params.get("token") : params.get("user_token"));
        switch (path) {
            case "channel/geturl":
                answer.addProperty("status", 100);
                answer.addProperty("msg", "ok");
                answer.addProperty("base_url", base);
                answer.addProperty("sdk_url", base);
                answer.addProperty("down_url", base);
                return StandInServer.Reply.json(answer);
            case "other/signin": // the login page's sign-in call
                user = users.get(params.get("username"));
                if (user == null || !user.password.equals(params.get("password"))) {
                    answer.addProperty("status", 200);
                    answer.addProperty("msg", "账号或密码错误");
                    return StandInServer.Reply.json(answer);
                }
                user.token = UUID.randomUUID().toString();
                answer.addProperty("status", 100);
                answer.addProperty("user_id", user.id);
                answer.addProperty("user_name", user.name);
                answer.addProperty("sub_id", user.subId);
                answer.addProperty("sub_name", user.subName);
                answer.addProperty("token", user.token);
                return StandInServer.Reply.json(answer);
            case "v8/user/uprole":
            case "v8/user/logintime":
                if (user == null) {
                    answer.addProperty("code", 4000);
                    answer.addProperty("title", "提示");
                    answer.addProperty("msg", "登录已失效，请重新登录！");
                    return StandInServer.Reply.json(answer);
                }
                if (path.endsWith("uprole")) {
                    user.roles.add(params);
                } else {
                    user.heartbeats++;
                }
                answer.addProperty("code", 200);
                answer.addProperty("msg", path.endsWith("logintime") ? "ok"
                        : "2".equals(params.get("role-event")) ? "创建角色成功" : "角色信息已上报");
                answer.addProperty("data", "");
                return StandInServer.Reply.json(answer);
            case "sdkapi/changepwd":
                Map<String, String> data = new LinkedHashMap<>();
                StandInServer.decode(params.get("data"), data);
                user = users.get(data.get("username"));
                if (user != null) {
                    user.password = data.get("password");
                }
                answer.addProperty("status", user != null ? 100 : 200);
                answer.addProperty("msg", user != null ? "密码修改成功" : "账号不存在");
                return StandInServer.Reply.json(answer);
            case "other/login.html":
                return page("登录", """
                        <form onsubmit="signIn(); return false">
                          <input id="u" placeholder="账号"><br>
                          <input id="p" type="password" placeholder="密码"><br>
                          <button>登录</button>
                        </form>
                        <p id="m"></p>
                        <script>
                        function signIn() {
                          var x = new XMLHttpRequest();
                          x.open('POST', 'signin');
                          x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
                          x.onload = function () {
                            var a = JSON.parse(x.responseText);
                            if (a.status == 100) Android.backToApp(a.user_id, a.user_name, a.sub_id, a.sub_name, a.token);
                            else document.getElementById('m').textContent = a.msg;
                          };
                          x.send('username=' + encodeURIComponent(document.getElementById('u').value)
                              + '&password=' + encodeURIComponent(document.getElementById('p').value));
                        }
                        </script>""", false);
            case "game/payh5/":
                return page("支付", "<p>" + (user == null ? "登录已失效" : "账号：" + esc(user.name))
                        + "</p><p>金额：" + esc(params.get("product_price")) + " 元</p><p>订单：" + esc(params.get("order_number"))
                        + "</p><p>角色：" + esc(params.get("role_name")) + "</p>", true);
            case "other/float/float.html":
                return page("账户", "<p>" + (user == null ? "登录已失效" : "账号：" + esc(user.name)
                        + (user.subName.isEmpty() ? "" : "<br>小号：" + esc(user.subName))) + "</p>", true);
            case "sdkapi/server.html":
                return page("客服", "<p>渠道：" + esc(params.get("q_id")) + "</p>", true);
            case "sdkapi/giftbag.html":
                return page("礼包", "<p>游戏 " + esc(params.get("game_id")) + " 暂无礼包</p>", true);
            default:
                Integer colour = IMAGES.get(path.replace("other/images/float/", ""));
                return colour == null ? StandInServer.Reply.notFound() : new StandInServer.Reply(200, "image/png", png(colour));
        }
    }

    private static StandInServer.Reply page(String title, String body, boolean back) {
        return StandInServer.Reply.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + "<h3>" + title + "</h3>" + body
                + (back ? "<button onclick=\"Android.backToApp()\">返回游戏</button>" : "") + "</body></html>");
    }

    private static String esc(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 48, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
