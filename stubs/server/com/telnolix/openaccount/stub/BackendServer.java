// Stand-in for the app's own backend server (XML over HTTP, state in memory), for tests and tries.
package com.telnolix.openaccount.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own backend: the XML-over-HTTP server behind AppConfig.getDomain()
 * (SharedPreferences "Userinfo", key "PREFS_DOMAIN"). Plain com.sun.net.httpserver, state in memory.
 * Every answer is {@code <Resp code="<int>" desc="...">}, code 1 = OK, 9001 = bad or missing
 * accessToken/appId. SMS codes are random and printed; money moves only when paid: a LianLian order
 * when its notify (POST /bank/llpay_notify.go: no_order, money_order, result_pay=SUCCESS) arrives, an
 * e-Batong recharge when its SMS code checks. Holdings pay out (principal + interest) once their end
 * date passes on the server clock (see advanceDays).
 *
 * Seeding for tests (all amounts in cents; cents("12.50") / money(1250) convert):
 * addUser(mobile, password) -> User (public fields: realName, idCardNo, balance, card, coupons, ...);
 * newToken(user) -> accessToken (save it with user.appId in AppConfig to be logged in);
 * bindCard(user, bankName, cardNo, bindPhone) binds a LianLian card with an agreement;
 * addProduct(name, bank, rate, cycleDays, lowestYuan, increaseYuan, totalYuan) -> Product (public
 * fields; couponKinds lists the coupon kinds it accepts, saleStart > 0 makes it a limited sale);
 * addCoupon(user, name, moneyYuan, validDays) -> Coupon (kind "CP"; needInvest = active only after
 * the first investment); payWay ("llzf"/"ebatong"); upgrade = {type, url, content, appversion};
 * advanceDays(n) moves the server clock; lastSmsCode(phone); userByPhone(mobile).
 * The constructor seeds four products (P1001-P1004) and two banners.
 *
 * Withdrawals under 100 yuan cost a 2 yuan fee and need checkTk=1 (code 10 asks to confirm).
 * HoldingListTask on /product/query.go: form field state=1 lists settled holdings, else open ones.
 */
public class BackendServer implements HttpHandler {

    static final String SALT = "http://www.finance-app.example/";
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    static final String MERCHANT = "YOUR_MERCHANT_ACCOUNT_ID";
    static final String NOTIFY = "/bank/llpay_notify.go";
    static final long DAY = 24L * 3600 * 1000;
    static final Set<String> AUTH_PATHS = new HashSet<>(Arrays.asList("/user/sendForgetPwdYzm.go",
            "/user/modifyUserInfo.go", "/user/bindIDCard.go", "/bank/payconfig.go", "/user/account.go",
            "/user/query.go", "/user/balance.go", "/product/detail.go", "/coupon/couponProduct.go",
            "/product/purchase.go", "/product/purchaseDetail.go", "/product/query.go", "/bank/drawmoney.go",
            "/bank/getuserbindcard.go", "/bank/ebat_bankinfo_notify.go", "/bank/getuseragreebanklist.go",
            "/bank/addmoney.go", "/bank/getcheckyzm.go", "/coupon/queryMyCoupon.go", "/coupon/myInvitCoupon.go",
            "/user/uploadIcon.go"));
    /** code, name, card number prefix */
    static final String[][] BANKS = {{"ICBC", "中国工商银行", "622202"}, {"ABC", "中国农业银行", "622848"},
            {"CCB", "中国建设银行", "621700"}, {"CMBCD", "民生银行", "622622"}, {"BOCSH", "中国银行", "621661"},
            {"CMB", "招商银行", "622588"}, {"CIB", "兴业银行", "622909"}, {"CEB", "光大银行", "622660"},
            {"GDB", "广发银行", "622568"}};

    public static class User {
        public String appId, mobile, password, token, realName = "", idCardNo = "", inviteCode,
                invitedBy, icon = "", ilevel = "0", installationId;
        public long balance;
        public Card card;
        public boolean invested;
        public final List<Holding> holdings = new ArrayList<>();
        public final List<Trade> trades = new ArrayList<>();
        public final List<Coupon> coupons = new ArrayList<>();
        public final List<Invite> invites = new ArrayList<>();
    }

    public static class Card {
        /** channel "llzf" (noAgree set) or "ebatong" */
        public String bankName, cardNo, bindPhone, noAgree, channel;
    }

    public static class Product {
        public String pdid, pdname, bkname, rate, subsidyRate = "", incomeType = "到期还本付息", ilevel = "1",
                tag = "", recommendDesc = "", url = "";
        public int cycle, buyers;
        public long lowest, increase, total, remaining, saleStart, deadline, incomeStart;
        public boolean recommend;
        public final Set<String> couponKinds = new HashSet<>();
    }

    public static class Holding {
        public String buyId, ibtype, couponId;
        public Product product;
        public long amount, interest, buyTime, start, end;
        public boolean settled;
    }

    public static class Trade {
        /** cat: recharge, drawMoney, invest, income, fee */
        public String id, cat, typename, itype, memo, biz, tkresult = "";
        public long money, time, predict;
    }

    public static class Coupon {
        public String id, kind = "CP", name, memo = "", desc = "", sender = "系统", getType = "1", buyId = "";
        public long money, time, deadline;
        public boolean needInvest, used;
    }

    public static class Invite {
        public String mobile, name, couponId = "";
        public long money, time;
    }

    static class Order {
        String no, appId, cardNo;
        long money;
        boolean bind, paid;
    }

    static class Apply {
        String id, appId, token, mobile, cardNo, bankCode;
        long money;
        boolean done;
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, String[]> sms = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Apply> applies = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** {link, title, src}; links and src may be relative to the base url */
    public final List<String[]> banners = new ArrayList<>();
    public String payWay = "llzf";
    public String[] upgrade;
    public int imageVersion = 20, bannerVersion = 13;
    private int seq = 1000;
    private long clockOffset;

    public BackendServer(int port) throws IOException {
        // Listens on the loopback address only, unlike a deployed backend, so a client must run on
        // the same host or reach this port through forwarding.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
        long day = today();
        Product p = addProduct("稳盈90天", "中国工商银行", "8.5", 90, 1000, 100, 1000000);
        p.recommend = true;
        p.tag = "保本,热销";
        p.couponKinds.add("CP");
        p = addProduct("新手专享30天", "招商银行", "10", 30, 100, 100, 200000);
        p.recommend = true;
        p.subsidyRate = "1.5";
        p.tag = "新手";
        p.couponKinds.add("CP");
        p = addProduct("季季盈180天", "中国建设银行", "7.2", 180, 5000, 1000, 5000000);
        p.ilevel = "2";
        p = addProduct("限时抢购60天", "兴业银行", "9.6", 60, 1000, 1000, 500000);
        p.saleStart = day - DAY;
        p.tag = "限购";
        banners.add(new String[]{"/static/act/newbie.html", "新手活动", "/static/banner1.png"});
        banners.add(new String[]{"/static/act/invite.html", "邀请有礼", "/static/banner2.png"});
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        User u = s.addUser("13800138000", "abc123");
        u.realName = "张三";
        u.idCardNo = "110101199001011234";
        u.balance = 1000000;
        s.addCoupon(u, "新手礼券", 20, 30);
        System.out.println("Backend stand-in at " + s.getBaseUrl() + " (user 13800138000 / abc123)");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---------- seeding ----------

    public synchronized String lastSmsCode(String phone) {
        String[] s = sms.get(phone);
        return s == null ? null : s[0];
    }

    public synchronized User addUser(String mobile, String password) {
        User u = new User();
        u.appId = "" + (10001 + users.size());
        u.mobile = mobile;
        u.password = password;
        do {
            u.inviteCode = randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (byInvite(u.inviteCode) != null);
        users.put(u.appId, u);
        return u;
    }

    public synchronized String newToken(User u) {
        u.token = "tk_" + randomText("0123456789abcdef", 24);
        return u.token;
    }

    public synchronized User userByPhone(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) return u;
        }
        return null;
    }

    public synchronized Card bindCard(User u, String bankName, String cardNo, String bindPhone) {
        u.card = newCard(bankName, cardNo, bindPhone, "llzf");
        u.card.noAgree = "AG" + (++seq);
        return u.card;
    }

    public synchronized Product addProduct(String pdname, String bkname, String rate, int cycle,
                                           long lowestYuan, long increaseYuan, long totalYuan) {
        Product p = new Product();
        p.pdid = "P" + (1001 + products.size());
        p.pdname = pdname;
        p.bkname = bkname;
        p.rate = rate;
        p.cycle = cycle;
        p.lowest = lowestYuan * 100;
        p.increase = increaseYuan * 100;
        p.total = p.remaining = totalYuan * 100;
        p.incomeStart = today() + DAY;
        p.deadline = today() + 31 * DAY - 1000;
        products.put(p.pdid, p);
        return p;
    }

    public synchronized Coupon addCoupon(User u, String name, long moneyYuan, int validDays) {
        Coupon c = new Coupon();
        c.id = "C" + (++seq);
        c.name = name;
        c.money = moneyYuan * 100;
        c.time = now();
        c.deadline = today() + (validDays + 1) * DAY - 1000;
        c.memo = "投资可用";
        c.desc = "可在支持礼券的产品中使用";
        u.coupons.add(c);
        return c;
    }

    public synchronized void advanceDays(int days) {
        clockOffset += days * DAY;
    }

    public static long cents(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
        } catch (Exception e) {
            return -1;
        }
    }

    public static String money(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    // ---------- HTTP ----------

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) {
                parseMultipart(body, type, p, files);
            } else {
                parseForm(new String(body, StandardCharsets.ISO_8859_1), p);
            }
            String out;
            synchronized (this) {
                out = dispatch(path, p, files);
            }
            if (out == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, NOTIFY.equals(path) ? "application/json; charset=UTF-8" : "text/xml; charset=UTF-8",
                        out.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 200, "text/xml; charset=UTF-8", err("系统繁忙，请稍后再试").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        // The Date header is built from now(), which includes clockOffset. After advanceDays,
        // clients therefore see the moved date, not the real time a live server would report.
        ex.getResponseHeaders().set("Date", f.format(new Date(now())));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            data = uploads.get(path);
        }
        if (data != null) {
            send(ex, 200, data[0] == (byte) 0xFF ? "image/jpeg" : "image/png", data);
        } else if (path.startsWith("/static/") && path.endsWith(".png")) {
            send(ex, 200, "image/png", image(path));
        } else if (path.startsWith("/static/") && path.endsWith(".html")) {
            send(ex, 200, "text/html; charset=UTF-8",
                    ("<html><body><p>" + esc(path) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A solid placeholder image whose colour and size follow from its path. */
    private synchronized byte[] image(String path) throws IOException {
        byte[] data = images.get(path);
        if (data == null) {
            int w = path.contains("start") ? 270 : path.contains("banner") ? 320 : 64;
            int h = path.contains("start") ? 480 : path.contains("banner") ? 120 : 64;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            images.put(path, data = bos.toByteArray());
        }
        return data;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> p) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            p.put(URLDecoder.decode(k, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> files) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (int i = all.indexOf(boundary); i >= 0; ) {
            int start = i + boundary.length();
            int next = all.indexOf(boundary, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd > 0) {
                String head = part.substring(0, headEnd);
                String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
                int n = head.indexOf("name=\"");
                if (n >= 0) {
                    String name = head.substring(n + 6, head.indexOf('"', n + 6));
                    byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    if (head.contains("filename=")) {
                        files.put(name, bytes);
                    } else {
                        p.put(name, new String(bytes, StandardCharsets.UTF_8));
                    }
                }
            }
            i = next;
        }
    }

    private String dispatch(String path, Map<String, String> p, Map<String, byte[]> files) throws IOException {
        switch (path) {
            case "/user/login.go": return login(p);
            case "/user/registerchk.go": return registerCheck(p);
            case "/user/register.go": return register(p);
            case "/user/resetPwdNotLogin.go": return resetNotLogin(p);
            case NOTIFY: return payNotify(p);
            case "/trade/start.go": return startInfo();
            case "/product/list.go": return productList(p);
            case "/product/detail.go":
                if (!p.containsKey("cucouponId")) return productDetail(p);
                break;
            default:
        }
        User u = users.get(p.get("appId"));
        if (!AUTH_PATHS.contains(path)) return null;
        if (u == null || u.token == null || !u.token.equals(p.get("accessToken"))) {
            return resp("9001", "登录已失效，请重新登录", "", "");
        }
        settle(u);
        switch (path) {
            case "/user/sendForgetPwdYzm.go": return forgetPwdCode(u, p);
            case "/user/modifyUserInfo.go": return modifyUserInfo(u, p);
            case "/user/bindIDCard.go": return bindIdCard(u, p);
            case "/bank/payconfig.go":
                // The url points at this server's /static/pay/ page, which serveFile answers with
                // the path-only HTML page, not a working pay form.
                return ok(el("row", "way", payWay, "url", getBaseUrl() + "/static/pay/" + payWay + ".html"));
            case "/user/account.go": return account(u);
            case "/user/query.go": return p.containsKey("qname") ? trades(u, p) : userInfo(u);
            case "/user/balance.go": return ok(el("row", "ibalance", money(u.balance)));
            case "/product/detail.go":
            case "/coupon/couponProduct.go": return couponProducts(u, p);
            case "/product/purchase.go": return purchase(u, p);
            case "/product/purchaseDetail.go": return purchaseDetail(u, p);
            case "/product/query.go": return holdings(u, p);
            case "/bank/drawmoney.go": return withdraw(u, p);
            case "/bank/getuserbindcard.go": return bindCardInfo(u, false);
            case "/bank/ebat_bankinfo_notify.go": return bindCardInfo(u, true);
            case "/bank/getuseragreebanklist.go": return agreements(u);
            case "/bank/addmoney.go": return "2001".equals(p.get("bankId")) ? ebatRecharge(u, p) : payOrder(u, p);
            case "/bank/getcheckyzm.go": return ebatCode(u, p);
            case "/coupon/queryMyCoupon.go": return coupons(u, p);
            case "/coupon/myInvitCoupon.go": return invites(u, p);
            case "/user/uploadIcon.go": return uploadIcon(u, files);
            default: return null;
        }
    }

    // ---------- accounts ----------

    private String login(Map<String, String> p) {
        User u = userByPhone(str(p, "mobileNo"));
        if (u == null) return err("该手机号未注册");
        String pwd = md5(u.password + SALT, false);
        String sign = md5("signType=1&merchantacctId=" + MERCHANT + "&mobileNo=" + u.mobile + "&pwd=" + pwd
                + "&key=" + SIGN_KEY, true);
        if (!pwd.equals(p.get("pwd"))) return err("手机号或密码错误");
        if (!sign.equals(p.get("signMsg"))) return err("签名校验失败");
        if (!str(p, "installationId").isEmpty()) u.installationId = p.get("installationId");
        return resp("1", "登录成功", attrs("accessToken", newToken(u), "appId", u.appId), "");
    }

    private String registerCheck(Map<String, String> p) {
        String mobile = str(p, "mobileNo");
        if (!mobile.matches("1[3-9]\\d{9}")) return err("请输入正确的手机号");
        if (userByPhone(mobile) != null) return err("该手机号已注册");
        String invite = str(p, "inviteCode");
        if (!invite.isEmpty() && byInvite(invite) == null) return resp("-1500", "邀请码不存在", "", "");
        sendSms(mobile);
        return resp("1", "验证码已发送", "", "");
    }

    private String register(Map<String, String> p) {
        String mobile = str(p, "mobileNo"), pwd = str(p, "pwd"), invite = str(p, "inviteCode");
        if (!mobile.matches("1[3-9]\\d{9}")) return err("请输入正确的手机号");
        if (userByPhone(mobile) != null) return err("该手机号已注册");
        if (!validPassword(pwd)) return err("密码须为6-16位字母或数字");
        User inviter = invite.isEmpty() ? null : byInvite(invite);
        if (!invite.isEmpty() && inviter == null) return resp("-1500", "邀请码不存在", "", "");
        if (!checkSms(mobile, p.get("yzm"))) return err("验证码错误或已过期");
        sms.remove(mobile);
        User u = addUser(mobile, pwd);
        u.installationId = p.get("installationId");
        if (inviter != null) {
            u.invitedBy = inviter.appId;
            Invite in = new Invite();
            in.mobile = mobile;
            in.time = now();
            inviter.invites.add(in);
        }
        return resp("1", "注册成功", attrs("accessToken", newToken(u), "appId", u.appId), "");
    }

    private String resetNotLogin(Map<String, String> p) {
        String mobile = str(p, "mobileNo"), q = str(p, "qname");
        User u = userByPhone(mobile);
        if (u == null) return err("该手机号未注册");
        if ("checkYzm".equals(q)) {
            return checkSms(mobile, p.get("yzm")) ? resp("1", "验证通过", "", "") : err("验证码错误或已过期");
        }
        if ("resetPwd".equals(q)) {
            if (!checkSms(mobile, p.get("yzm"))) return err("验证码错误或已过期");
            if (!validPassword(str(p, "newValue"))) return err("密码须为6-16位字母或数字");
            sms.remove(mobile);
            u.password = p.get("newValue");
            u.token = null;
            return resp("1", "密码重置成功", "", "");
        }
        sendSms(mobile);
        return resp("1", "验证码已发送", "", "");
    }

    private String forgetPwdCode(User u, Map<String, String> p) {
        if ("checkYzm".equals(p.get("qname"))) {
            return checkSms(u.mobile, p.get("yzm")) ? resp("1", "验证通过", "", "") : err("验证码错误或已过期");
        }
        sendSms(u.mobile);
        return resp("1", "验证码已发送", "", "");
    }

    private String modifyUserInfo(User u, Map<String, String> p) {
        if (!p.containsKey("newValue")) {
            String mobile = str(p, "mobileNo");
            if (!mobile.isEmpty() && !mobile.equals(u.mobile)) return err("手机号与当前账户不符");
            sendSms(u.mobile);
            return resp("1", "验证码已发送", "", "");
        }
        if (p.containsKey("oldPwd")) {
            if (!u.password.equals(p.get("oldPwd"))) return err("原密码错误");
        } else if (!checkSms(u.mobile, p.get("yzm"))) {
            return err("验证码错误或已过期");
        }
        if (!validPassword(p.get("newValue"))) return err("密码须为6-16位字母或数字");
        sms.remove(u.mobile);
        u.password = p.get("newValue");
        return resp("1", "修改成功", "", "");
    }

    private String bindIdCard(User u, Map<String, String> p) {
        String name = str(p, "realName").trim(), id = str(p, "idCardNo").replace(" ", "").toUpperCase();
        if (!u.realName.isEmpty()) return err("您已完成实名认证");
        if (name.length() < 2) return err("请输入真实姓名");
        if (!id.matches("\\d{15}|\\d{17}[\\dX]")) return err("身份证号码格式不正确");
        for (User o : users.values()) {
            if (id.equals(o.idCardNo)) return err("该身份证号已被认证");
        }
        u.realName = name;
        u.idCardNo = id;
        return resp("1", "实名认证成功", "", "");
    }

    private String userInfo(User u) {
        return ok(el("row", "icon", u.icon.isEmpty() ? "/static/icon/default.png" : u.icon, "realname", u.realName,
                "mobile", u.mobile, "isbindcard", u.card == null ? "0" : "1", "invitecode", u.inviteCode,
                "ilevel", u.ilevel));
    }

    private String account(User u) {
        long principal = 0, expect = 0, earned = 0;
        for (Holding h : u.holdings) {
            if (h.settled) {
                earned += h.interest;
            } else {
                expect += h.interest;
                if ("1".equals(h.ibtype)) principal += h.amount;
            }
        }
        long voucher = 0;
        for (Coupon c : u.coupons) {
            if ("1".equals(couponState(u, c)[0])) voucher += c.money;
        }
        return ok(el("row", "asset", money(u.balance + principal), "ibalance", money(u.balance),
                "cpbalance", money(voucher), "iaward", money(earned), "obtain", money(expect)));
    }

    private String uploadIcon(User u, Map<String, byte[]> files) throws IOException {
        byte[] data = files.get("icon");
        if (data == null || data.length == 0) return err("请选择头像图片");
        if (ImageIO.read(new ByteArrayInputStream(data)) == null) return err("图片格式不支持");
        u.icon = "/upload/icon/" + u.appId + "_" + (++seq) + (data[0] == (byte) 0xFF ? ".jpg" : ".png");
        uploads.put(u.icon, data);
        return resp("1", "修改成功", "", "");
    }

    // ---------- products ----------

    private String startInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(el("image", "version", "" + imageVersion, "path", getBaseUrl() + "/static/start.png", "link", ""));
        if (upgrade != null) {
            sb.append(el("app", "type", upgrade[0], "url", upgrade[1], "content", upgrade[2], "appversion", upgrade[3]));
        }
        sb.append("<banner ver=\"").append(bannerVersion).append("\">");
        for (String[] b : banners) {
            sb.append(el("ban", "link", b[0], "title", b[1], "src", b[2]));
        }
        sb.append("</banner>");
        long invest = 0, income = 0;
        for (User u : users.values()) {
            for (Holding h : u.holdings) {
                invest += h.amount;
                if (h.settled) income += h.interest;
            }
        }
        sb.append(el("statistics", "invest", money(invest), "income", money(income)));
        for (Product p : products.values()) {
            String[] kv = {"pdid", p.pdid, "bkname", p.bkname, "pdname", p.pdname, "rate", p.rate, "tag", p.tag,
                    "desc", "期限:" + p.cycle + "天,起投:" + yuan(p.lowest) + "元", "title", p.pdname,
                    "deadline", fmt(p.deadline, "yyyy-MM-dd HH:mm:ss")};
            if (p.saleStart > 0) {
                sb.append(el("product_qg", concat(kv, "csalebdate", fmt(p.saleStart, "yyyy-MM-dd HH:mm:ss"),
                        "csaleedate", fmt(p.deadline, "yyyy-MM-dd HH:mm:ss"), "iremainmoney", yuan(p.remaining),
                        "ibuynums", "" + p.buyers)));
            } else if (p.recommend) {
                sb.append(el("product", kv));
            }
        }
        return ok(sb.toString());
    }

    private String productList(Map<String, String> p) {
        List<Product> list = new ArrayList<>();
        for (Product pd : products.values()) {
            if (inRanges(p.get("rate"), Double.parseDouble(pd.rate)) && inRanges(p.get("cycle"), pd.cycle)
                    && inRanges(p.get("lowestAmount"), pd.lowest / 100.0)
                    && inList(p.get("incomeType"), pd.incomeType) && inList(p.get("bank"), pd.bkname)) {
                list.add(pd);
            }
        }
        String sort = str(p, "fsort");
        if (!sort.isEmpty()) {
            Function<Product, Double> key = "rate".equals(sort) ? x -> Double.parseDouble(x.rate)
                    : "cycle".equals(sort) ? x -> (double) x.cycle
                    : "num".equals(sort) ? x -> (double) x.buyers : x -> (double) x.incomeStart;
            list.sort((a, b) -> key.apply(a).compareTo(key.apply(b)));
            if ("descending".equals(p.get("dsort"))) java.util.Collections.reverse(list);
        }
        StringBuilder filter = new StringBuilder();
        if ("1".equals(p.get("flag"))) {
            filter.append("<filter>");
            String[][] opts = {{"rate", "0_6", "6%以下"}, {"rate", "6_8", "6%-8%"}, {"rate", "8_100", "8%以上"},
                    {"cycle", "0_31", "1个月以内"}, {"cycle", "31_91", "1-3个月"}, {"cycle", "91_100000", "3个月以上"},
                    {"lowestAmount", "0_1000", "1000元以下"}, {"lowestAmount", "1000_10000000", "1000元及以上"}};
            for (String[] o : opts) {
                filter.append(el(o[0], "key", o[1], "value", o[2]));
            }
            Set<String> seen = new HashSet<>();
            for (Product pd : products.values()) {
                if (seen.add("i" + pd.incomeType)) filter.append(el("incomeType", "key", pd.incomeType, "value", pd.incomeType));
            }
            for (Product pd : products.values()) {
                if (seen.add("b" + pd.bkname)) filter.append(el("bank", "key", pd.bkname, "value", pd.bkname));
            }
            filter.append("</filter>");
        }
        return ok(page(list, p, 15, "", this::productAttrs) + filter);
    }

    private String productDetail(Map<String, String> p) {
        Product pd = products.get(p.get("productId"));
        if (pd == null) return err("产品不存在");
        return ok(el("row", productAttrs(pd)));
    }

    private String couponProducts(User u, Map<String, String> p) {
        Coupon c = coupon(u, p.get("cucouponId"));
        if (c == null) return err("礼券不存在");
        List<Product> list = new ArrayList<>();
        for (Product pd : products.values()) {
            if (pd.couponKinds.contains(c.kind) && saleProblem(pd) == null) list.add(pd);
        }
        return ok(page(list, p, 10, "", this::productAttrs));
    }

    private String[] productAttrs(Product p) {
        int rn = new ArrayList<>(products.values()).indexOf(p) + 1;
        return new String[]{"pdid", p.pdid, "pdname", p.pdname, "bkname", p.bkname, "bklogo", logo(p.bkname),
                "pdcode", p.pdid, "currency", "CNY", "rate", p.rate, "cycle", "" + p.cycle, "ilevel", p.ilevel,
                "lowestamount", yuan(p.lowest), "field", "", "incometype", p.incomeType,
                "incomesdate", fmt(p.incomeStart, "yyyy-MM-dd"),
                "incomeedate", fmt(p.incomeStart + p.cycle * DAY, "yyyy-MM-dd"),
                "recommend", p.recommend ? "1" : "0", "recommenddesc", p.recommendDesc,
                "salestate", saleProblem(p) == null ? "1" : "0", "cashstate", "0", "buynum", "" + p.buyers,
                "rn", "" + rn, "increaseamount", yuan(p.increase), "creaseAmount", yuan(p.increase),
                "deadline", fmt(p.deadline, "yyyy-MM-dd HH:mm:ss"), "url", p.url,
                "subsidy", p.subsidyRate.isEmpty() ? "0" : "1", "subsidyrate", p.subsidyRate,
                "iremainmoney", yuan(p.remaining)};
    }

    private String saleProblem(Product p) {
        if (p.saleStart > 0 && now() < p.saleStart) return "该产品尚未开售";
        if (now() > p.deadline) return "该产品已截止销售";
        if (p.remaining <= 0) return "该产品已售罄";
        return null;
    }

    private String purchase(User u, Map<String, String> p) {
        Product pd = products.get(p.get("productId"));
        if (pd == null) return err("产品不存在");
        if (saleProblem(pd) != null) return err(saleProblem(pd));
        if (u.realName.isEmpty()) return err("请先完成实名认证");
        long amount = cents(str(p, "buyAmount"));
        boolean byCoupon = "2".equals(p.get("buyType"));
        Coupon c = null;
        if (amount <= 0) return err("投资金额有误");
        if (byCoupon) {
            c = coupon(u, p.get("couponId"));
            if (c == null || !"1".equals(couponState(u, c)[0])) return err("该礼券不可使用");
            if (!pd.couponKinds.contains(c.kind)) return err("该产品不支持使用礼券");
            if (amount != c.money) return err("投资金额须等于礼券金额");
        } else if (amount < pd.lowest || pd.increase > 0 && (amount - pd.lowest) % pd.increase != 0) {
            return err("请输入起投金额(" + yuan(pd.lowest) + "元)加递增金额(" + yuan(pd.increase) + "元)的整数倍");
        }
        if (amount > pd.remaining) return err("剩余可投金额不足，最多可投" + yuan(pd.remaining) + "元");
        if (!byCoupon && amount > u.balance) return resp("-1008", "余额不足", "", "");
        Holding h = new Holding();
        h.buyId = "B" + (++seq);
        h.product = pd;
        h.amount = amount;
        h.ibtype = byCoupon ? "2" : "1";
        h.buyTime = now();
        h.start = Math.max(pd.incomeStart, today() + DAY);
        h.end = h.start + pd.cycle * DAY;
        double rate = Double.parseDouble(pd.rate) + (pd.subsidyRate.isEmpty() ? 0 : Double.parseDouble(pd.subsidyRate));
        h.interest = BigDecimal.valueOf(amount).multiply(BigDecimal.valueOf(rate)).multiply(BigDecimal.valueOf(pd.cycle))
                .divide(BigDecimal.valueOf(36500), 0, RoundingMode.HALF_UP).longValue();
        u.holdings.add(h);
        pd.remaining -= amount;
        pd.buyers++;
        if (byCoupon) {
            c.used = true;
            c.buyId = h.buyId;
            h.couponId = c.id;
        } else {
            u.balance -= amount;
            trade(u, "invest", "投资", "100", pd.pdname + "|" + h.buyId, "1", amount);
            if (!u.invested && users.get(u.invitedBy) != null) reward(users.get(u.invitedBy), u);
            u.invested = true;
        }
        return resp("1", "购买成功", "", el("result", "buyId", h.buyId));
    }

    /** The inviter gets a 10 yuan coupon when the invited user invests for the first time. */
    private void reward(User inviter, User u) {
        Coupon c = addCoupon(inviter, "邀请奖励", 10, 90);
        c.getType = "2";
        c.sender = "邀请好友";
        for (Invite in : inviter.invites) {
            if (in.mobile.equals(u.mobile)) {
                in.couponId = c.id;
                in.money = c.money;
            }
        }
    }

    private String purchaseDetail(User u, Map<String, String> p) {
        Holding h = null;
        for (Holding x : u.holdings) {
            if (x.buyId.equals(p.get("buyId"))) h = x;
        }
        if (h == null) return err("投资记录不存在");
        boolean own = "1".equals(h.ibtype);
        long payout = (own ? h.amount : 0) + h.interest;
        String[] row = concat(productAttrs(h.product), "state", h.settled ? "1" : "0", "icancel", "0",
                "ibamount", money(h.amount), "gain", h.settled ? money(payout) : "", "obtain", money(payout),
                "gainrate", "", "ibtype", h.ibtype);
        row[Arrays.asList(row).indexOf("incomesdate") + 1] = fmt(h.start, "yyyy-MM-dd");
        row[Arrays.asList(row).indexOf("incomeedate") + 1] = fmt(h.end, "yyyy-MM-dd");
        long[] dates = {h.buyTime, h.start, h.end};
        String[][] steps = {{"投资成功", (own ? "已投资" : "礼券投资") + money(h.amount) + "元"},
                {"开始计息", "收益计算中"}, {"到期兑付", h.settled ? "本息已到账" : "预计" + money(payout) + "元到账"}};
        int pos = 0;
        StringBuilder nodes = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (now() >= dates[i]) pos = i + 1;
            nodes.append(el("node", "date", fmt(dates[i], "yyyy-MM-dd HH:mm:ss"), "name", steps[i][0], "desc", steps[i][1]));
        }
        return ok(el("row", row) + el("jindu", "pos", "" + pos) + nodes);
    }

    private String holdings(User u, Map<String, String> p) {
        List<Holding> list = new ArrayList<>();
        boolean all = "charge".equals(p.get("qname")), settled = "1".equals(p.get("state"));
        for (int i = u.holdings.size() - 1; i >= 0; i--) {
            Holding h = u.holdings.get(i);
            if (all || h.settled == settled) list.add(h);
        }
        return ok(page(list, p, 15, "", h -> {
            long payout = ("1".equals(h.ibtype) ? h.amount : 0) + h.interest;
            return new String[]{"bklogo", logo(h.product.bkname), "bkname", h.product.bkname,
                    "buydate", fmt(h.buyTime, "yyyy-MM-dd"), "cycle", "" + h.product.cycle,
                    "ibamount", money(h.amount), "ibtype", h.ibtype, "pdname", h.product.pdname,
                    "gain", h.settled ? money(payout) : "", "obtain", money(payout), "pdid", h.product.pdid,
                    "income", money(h.interest), "incomeedate", fmt(h.end, "yyyy-MM-dd"), "ibuyid", h.buyId,
                    "buyid", h.buyId, "state", h.settled ? "1" : "0", "icancel", "0", "rn", "",
                    "url", h.product.url, "subsidy", h.product.subsidyRate.isEmpty() ? "0" : "1",
                    "subsidyrate", h.product.subsidyRate};
        }));
    }

    /** Pays out every holding of u whose end date has passed. */
    private void settle(User u) {
        for (Holding h : u.holdings) {
            if (!h.settled && now() >= h.end) {
                h.settled = true;
                long payout = ("1".equals(h.ibtype) ? h.amount : 0) + h.interest;
                u.balance += payout;
                trade(u, "income", "回款", "300", h.product.pdname + "|" + h.buyId, "0", payout);
            }
        }
    }

    // ---------- money ----------

    private String trades(User u, Map<String, String> p) {
        String q = str(p, "qname"), itype = str(p, "itype"), id = str(p, "icashId");
        List<Trade> list = new ArrayList<>();
        for (int i = u.trades.size() - 1; i >= 0; i--) {
            Trade t = u.trades.get(i);
            boolean match = !id.isEmpty() ? id.equals(t.id)
                    : "charge".equals(q) ? itype.isEmpty() || itype.equals(t.itype) : q.equals(t.cat);
            if (match) list.add(t);
        }
        return ok(page(list, p, 15, "", this::tradeAttrs));
    }

    private String[] tradeAttrs(Trade t) {
        boolean done = t.predict == 0 || now() >= t.predict;
        return new String[]{"typename", t.typename, "cadddate", fmt(t.time, "yyyy-MM-dd HH:mm:ss"),
                "imoney", money(t.money), "itype", t.itype, "cmemo", t.predict > 0 && done ? "已到账" : t.memo,
                "ibiztype", t.biz, "tkresult", t.tkresult, "istate", t.predict == 0 ? "" : done ? "2" : "0",
                "cfinshdate", t.predict > 0 && done ? fmt(t.predict, "yyyy-MM-dd HH:mm:ss") : "",
                "cpredicttime", t.predict > 0 ? fmt(t.predict, "yyyy-MM-dd HH:mm:ss") : "",
                "iresult", t.predict > 0 && done ? "1" : ""};
    }

    private Trade trade(User u, String cat, String typename, String itype, String memo, String biz, long money) {
        Trade t = new Trade();
        t.id = "T" + (++seq);
        t.cat = cat;
        t.typename = typename;
        t.itype = itype;
        t.memo = memo;
        t.biz = biz;
        t.money = money;
        t.time = now();
        u.trades.add(t);
        return t;
    }

    private String withdraw(User u, Map<String, String> p) {
        if (!u.password.equals(p.get("oldPwd"))) return err("登录密码错误");
        if (u.card == null) return err("请先绑定银行卡");
        long amount = cents(str(p, "tkMoney")), fee = amount < 10000 ? 200 : 0;
        if (amount <= 0) return err("取钱金额有误");
        if (amount + fee > u.balance) return err("可取金额不足");
        if (fee > 0 && !"1".equals(p.get("checkTk"))) {
            return resp("10", "本次取钱将收取手续费" + money(fee) + "元，是否继续？", "", "");
        }
        u.balance -= amount + fee;
        Trade t = trade(u, "drawMoney", "取钱", "", "取钱至" + u.card.bankName + "(尾号" + last4(u.card.cardNo) + ")",
                "1", amount);
        t.tkresult = "取钱";
        t.predict = today() + DAY + 18 * 3600 * 1000L;
        if (fee > 0) trade(u, "fee", "手续费", "", "取钱手续费", "1", fee);
        return resp("1", "申请成功", "", el("row", tradeAttrs(t)));
    }

    private String bindCardInfo(User u, boolean ebat) {
        if (u.card == null) return ebat ? ok("<cardInfo></cardInfo>") : err("未绑定银行卡");
        String json = "{\"bankName\":\"[\\\"" + u.card.bankName + "\\\"]\",\"bank_card_no\":\"" + u.card.cardNo
                + "\",\"card_bind_mobile_phone_no\":\"" + u.card.bindPhone + "\"}";
        return ok(el("row", "bankname", u.card.bankName, "bankcard", last4(u.card.cardNo), "ibalance", money(u.balance))
                + "<cardInfo>" + esc(json) + "</cardInfo>");
    }

    private String agreements(User u) throws IOException {
        String json = u.card == null || u.card.noAgree == null ? "{\"ret_code\":\"3007\",\"ret_msg\":\"无签约协议\"}"
                : "{\"ret_code\":\"0000\",\"agreement_list\":[{\"bank_name\":\"" + u.card.bankName + "\",\"card_no\":\""
                + last4(u.card.cardNo) + "\",\"card_type\":\"2\",\"no_agree\":\"" + u.card.noAgree + "\"}]}";
        return resp("1", "", attrs("list", URLEncoder.encode(json, "UTF-8")), "");
    }

    /** LianLian: an order to pay, with cardNum = the 0.01 card binding order. */
    private String payOrder(User u, Map<String, String> p) throws IOException {
        long amount = cents(str(p, "addMoney"));
        String cardNo = str(p, "cardNum").replace(" ", "");
        if (amount <= 0) return err("充值金额有误");
        if (!cardNo.isEmpty()) {
            if (u.card != null) return err("您已绑定银行卡");
            if (u.realName.isEmpty()) return err("请先完成实名认证");
            if (!cardNo.matches("\\d{12,19}")) return err("银行卡号有误");
        } else if (u.card == null || u.card.noAgree == null) {
            return err("请先绑定银行卡");
        } else if (!u.card.noAgree.equals(p.get("dealId"))) {
            return err("银行卡信息有误");
        }
        Order o = new Order();
        o.no = "R" + (++seq);
        o.appId = u.appId;
        o.money = amount;
        o.bind = !cardNo.isEmpty();
        o.cardNo = cardNo;
        orders.put(o.no, o);
        String json = "{\"no_order\":\"" + o.no + "\",\"money_order\":\"" + money(amount) + "\",\"user_id\":\""
                + u.appId + "\",\"notify_url\":\"" + getBaseUrl() + NOTIFY + "\"}";
        return resp("1", "", attrs("info", URLEncoder.encode(json, "UTF-8")), "");
    }

    private String payNotify(Map<String, String> p) {
        Order o = orders.get(p.get("no_order"));
        if (o == null || o.paid || !"SUCCESS".equals(p.get("result_pay")) || cents(str(p, "money_order")) != o.money) {
            return "{\"ret_code\":\"9999\",\"ret_msg\":\"订单无效\"}";
        }
        o.paid = true;
        User u = users.get(o.appId);
        if (o.bind && u.card == null) {
            String bank = bankOfCard(o.cardNo);
            bindCard(u, bank, o.cardNo, u.mobile);
        }
        u.balance += o.money;
        trade(u, "recharge", "充值", "200", "连连支付充值", "0", o.money);
        return "{\"ret_code\":\"0000\",\"ret_msg\":\"交易成功\"}";
    }

    /** e-Batong: sends the SMS code for a recharge (binding the card on first use). */
    private String ebatCode(User u, Map<String, String> p) {
        long amount = cents(str(p, "addMoney"));
        String mobile = str(p, "mobileNo"), cardNo = str(p, "cardNum").replace(" ", "");
        String code = str(p, "bankCode").replace("_D_B2C", "");
        if (amount <= 0) return err("充值金额有误");
        if (!mobile.matches("1[3-9]\\d{9}")) return err("请输入银行预留手机号");
        if (u.card != null) {
            if (!u.card.cardNo.equals(cardNo)) return err("银行卡与已绑定的卡不符");
        } else {
            if (u.realName.isEmpty()) return err("请先完成实名认证");
            if (!cardNo.matches("\\d{12,19}")) return err("银行卡号有误");
            if (bankName(code) == null) return err("暂不支持该银行");
        }
        Apply a = new Apply();
        a.id = "A" + (++seq);
        a.appId = u.appId;
        a.token = "ebt_" + randomText("0123456789abcdef", 16);
        a.mobile = mobile;
        a.cardNo = cardNo;
        a.bankCode = code;
        a.money = amount;
        applies.put(a.id, a);
        sendSms(mobile);
        return ok("<yzmInfo>" + esc("{\"token\":\"" + a.token + "\",\"out_trade_no\":\"" + a.id
                + "\",\"result\":\"S\",\"error_message\":\"\"}") + "</yzmInfo>");
    }

    private String ebatRecharge(User u, Map<String, String> p) {
        Apply a = applies.get(p.get("applyId"));
        String error = a == null || a.done || !a.appId.equals(u.appId) || !a.token.equals(p.get("token"))
                ? "订单信息有误" : cents(str(p, "addMoney")) != a.money ? "充值金额与申请不符"
                : !checkSms(a.mobile, p.get("yzmCode")) ? "短信验证码错误" : null;
        if (error == null) {
            a.done = true;
            sms.remove(a.mobile);
            if (u.card == null) {
                u.card = newCard(bankName(a.bankCode), a.cardNo, a.mobile, "ebatong");
            }
            u.balance += a.money;
            trade(u, "recharge", "充值", "200", "e宝通充值", "0", a.money);
        }
        return ok("<payInfo>" + esc("{\"result\":\"" + (error == null ? "S" : "F") + "\",\"error_message\":\""
                + (error == null ? "" : error) + "\"}") + "</payInfo>");
    }

    // ---------- coupons and invites ----------

    /** {istate, group, statename} */
    private String[] couponState(User u, Coupon c) {
        if (c.used) return new String[]{"2", "cantUse", "已用完"};
        if (now() > c.deadline) return new String[]{"3", "cantUse", "已过期"};
        if (c.needInvest && !u.invested) return new String[]{"0", "notActivity", "未激活"};
        return new String[]{"1", "normalUse", "可使用"};
    }

    private String coupons(User u, Map<String, String> p) {
        List<Coupon> list = new ArrayList<>();
        for (int i = u.coupons.size() - 1; i >= 0; i--) {
            if (couponState(u, u.coupons.get(i))[1].equals(p.get("qname"))) list.add(u.coupons.get(i));
        }
        return ok(page(list, p, 10, "", c -> {
            String[] s = couponState(u, c);
            return new String[]{"cucouponid", c.id, "ccouponid", c.kind, "imoney", yuan(c.money),
                    "cadddate", fmt(c.time, "yyyy-MM-dd"), "csendpeop", c.sender, "igettype", c.getType,
                    "istate", s[0], "cdeaddate", fmt(c.deadline, "yyyy-MM-dd"), "cdesc", c.desc,
                    "ccouponname", c.name, "cmemo", c.memo, "statename", s[2], "icoupontype", "1", "cbuyid", c.buyId};
        }));
    }

    private String invites(User u, Map<String, String> p) {
        long sum = 0;
        for (Invite in : u.invites) {
            sum += in.money;
        }
        List<Invite> list = new ArrayList<>(u.invites);
        java.util.Collections.reverse(list);
        return ok(page(list, p, 10, attrs("invitCode", u.inviteCode, "sumMoney", yuan(sum)), in -> {
            User o = userByPhone(in.mobile);
            String masked = in.mobile.substring(0, 3) + "****" + in.mobile.substring(7);
            return new String[]{"cmobile", masked, "imoney", yuan(in.money), "cucouponid", in.couponId,
                    "resultname", in.couponId.isEmpty() ? "未投资" : "已发放", "senddate", fmt(in.time, "yyyy-MM-dd"),
                    "cusername", o == null || o.realName.isEmpty() ? masked : o.realName.charAt(0) + "**"};
        }));
    }

    // ---------- helpers ----------

    private Coupon coupon(User u, String id) {
        for (Coupon c : u.coupons) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    private User byInvite(String code) {
        for (User u : users.values()) {
            if (u.inviteCode.equalsIgnoreCase(code)) return u;
        }
        return null;
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, new String[]{code, "" + (now() + 10 * 60 * 1000)});
        System.out.println("[backend sms] " + phone + " 验证码 " + code);
    }

    private boolean checkSms(String phone, String code) {
        String[] s = sms.get(phone);
        return s != null && s[0].equals(code) && now() <= Long.parseLong(s[1]);
    }

    private static boolean validPassword(String pwd) {
        return pwd != null && pwd.matches("[A-Za-z0-9!@#$%^&*._-]{6,16}");
    }

    private Card newCard(String bankName, String cardNo, String phone, String channel) {
        Card c = new Card();
        c.bankName = bankName;
        c.cardNo = cardNo;
        c.bindPhone = phone;
        c.channel = channel;
        return c;
    }

    static String bankName(String code) {
        for (String[] b : BANKS) {
            if (b[0].equals(code)) return b[1];
        }
        return null;
    }

    static String bankCodeOf(String name) {
        for (String[] b : BANKS) {
            if (b[1].equals(name)) return b[0];
        }
        return "BANK";
    }

    static String bankOfCard(String cardNo) {
        for (String[] b : BANKS) {
            if (cardNo.startsWith(b[2])) return b[1];
        }
        return "银联借记卡";
    }

    static String logo(String bankName) {
        return "/static/logo/" + bankCodeOf(bankName) + ".png";
    }

    static String last4(String cardNo) {
        return cardNo.length() > 4 ? cardNo.substring(cardNo.length() - 4) : cardNo;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    long today() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now());
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(t));
    }

    /** Whole yuan without decimals ("1000"), else two decimals. */
    static String yuan(long cents) {
        return cents % 100 == 0 ? "" + cents / 100 : money(cents);
    }

    private String randomText(String chars, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    static String md5(String text, boolean upper) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return upper ? sb.toString().toUpperCase() : sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "a_b,c_d": true when v lies in one of the ranges [a, b); no parameter matches everything. */
    private static boolean inRanges(String ranges, double v) {
        if (ranges == null || ranges.isEmpty()) return true;
        for (String r : ranges.split(",")) {
            String[] ab = r.split("_");
            if (ab.length == 2 && v >= Double.parseDouble(ab[0]) && v < Double.parseDouble(ab[1])) return true;
        }
        return false;
    }

    private static boolean inList(String values, String v) {
        return values == null || values.isEmpty() || Arrays.asList(values.split(",")).contains(v);
    }

    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private <T> String page(List<T> all, Map<String, String> p, int defSize, String extra, Function<T, String[]> row) {
        int ps = num(p.get("ps"), defSize), pn = Math.max(1, num(p.get("pn"), 1));
        if (ps < 1) ps = defSize;
        int tr = all.size(), tp = (tr + ps - 1) / ps;
        StringBuilder sb = new StringBuilder("<rows pn=\"" + pn + "\" ps=\"" + ps + "\" tr=\"" + tr + "\" tp=\"" + tp
                + "\"" + extra + ">");
        for (int i = (pn - 1) * ps; i < Math.min(tr, pn * ps); i++) {
            sb.append(el("row", row.apply(all.get(i))));
        }
        return sb.append("</rows>").toString();
    }

    private static int num(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static String[] concat(String[] a, String... b) {
        String[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String attrs(String... kv) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
        }
        return sb.toString();
    }

    static String el(String tag, String... kv) {
        return "<" + tag + attrs(kv) + "/>";
    }

    static String resp(String code, String desc, String attrs, String inner) {
        return "<Resp code=\"" + code + "\" desc=\"" + esc(desc) + "\"" + attrs
                + (inner.isEmpty() ? "/>" : ">" + inner + "</Resp>");
    }

    static String ok(String inner) {
        return resp("1", "", "", inner);
    }

    static String err(String desc) {
        return resp("-1", desc, "", "");
    }
}
