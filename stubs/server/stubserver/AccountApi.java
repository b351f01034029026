// Part of the stand-in for the app's back-end server (see StubServer): not the real server.
package stubserver;

import static stubserver.StubServer.o;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import stubserver.Store.Player;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * The account API ("Linker", http://account.karaoke.example/v1/...): SMS codes, log in (password, SMS code, third
 * party), register, reset password, profile edits, avatar, user search, version check, daily sign-in, QR login.
 * Creates and log-ins answer 201, SMS and QR 204, user errors 422 {message}.
 */
final class AccountApi {

    static final String LATEST_VERSION = "3.1";
    /** Versions below this one no longer work with the server: their update is "must". */
    static final String MIN_VERSION = "2.0";

    private AccountApi() {
    }

    static Res handle(Req r, String path) throws Exception {
        String[] s = path.split("/");
        switch (s[0]) {
            case "sms":
                return sms(r);
            case "auth":
                return auth(r);
            case "complain":
                return complain(r);
            case "app":
                return version(r);
            case "qrcode":
                return qrcode(r, s.length > 1 ? s[1] : "");
            case "user":
                return s.length == 3 && s[2].equals("signature") ? sign(r, s[1]) : notFound();
            case "users":
                break;
            default:
                return notFound();
        }
        if (s.length == 1) {
            return register(r);
        }
        if (s[1].equals("password")) {
            return resetPassword(r);
        }
        if (s[1].equals("search")) {
            return search(r);
        }
        Player u = Store.byUid(s[1]);
        if (u == null || u.tourist) {
            return Res.json(404, o("message", r.t("用户不存在", "No such user")));
        }
        if (s.length == 3 && s[2].equals("avatar") && r.method.equals("GET")) {
            return Res.bytes(200, "image/png", u.avatarBytes != null ? u.avatarBytes : StubServer.image("/avatar/" + u.id));
        }
        Player me = Store.byToken(r.token());
        if (me != u) {
            return Res.json(401, o("message", r.t("请先登录", "Please log in")));
        }
        if (s.length == 2) {
            return r.method.equals("GET") ? Res.ok(profile(u)) : editUser(r, u);
        }
        switch (s[2]) {
            case "avatar":
                return avatar(r, u);
            case "mobile":
                return mobile(r, u);
            case "email":
                return email(r, u);
            default:
                return notFound();
        }
    }

    private static Res notFound() {
        return Res.json(404, o("message", "not found"));
    }

    static Map<String, Object> login(Player u) {
        return o("id", String.valueOf(u.id), "token", u.token, "nickname", u.nickname, "avatar", u.avatarUrl(),
                "phone", u.phone, "phone_code", u.phoneCode, "email", u.email, "gender", u.gender,
                "birthday", u.birthday, "linker", u.linker, "setting", settings(u));
    }

    static Map<String, Object> settings(Player u) {
        return o("auto_remove_wrong_question", u.settings.get("auto_remove_wrong_question"),
                "speech_accent", u.settings.get("speech_accent"),
                "user_show_category_name", u.settings.get("user_show_category_name"),
                "user_show_today_rice", u.settings.get("user_show_today_rice"),
                "speech_auto_play", u.settings.get("speech_auto_play"));
    }

    private static Map<String, Object> profile(Player u) {
        String[] b = (u.birthday + "--").split("-", -1);
        Map<String, Object> m = login(u);
        m.put("profile", o("gender", u.gender, "birthday_year", b[0], "birthday_month", b.length > 1 ? b[1] : "",
                "birthday_day", b.length > 2 ? b[2] : ""));
        return m;
    }

    private static Player byPhone(String phone) {
        for (Player u : Store.users.values()) {
            if (!phone.isEmpty() && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ SMS, log in, register

    private static Res sms(Req r) {
        String phone = r.get("phone");
        String purpose = r.get("purpose");
        if (!phone.matches("\\d{5,15}")) {
            return Res.error(r.t("手机号格式不正确", "Invalid phone number"));
        }
        boolean known = byPhone(phone) != null;
        if ((purpose.equals("register") || purpose.equals("change_phone")) && known) {
            return Res.error(r.t("该手机号已注册", "This phone number is already registered"));
        }
        if ((purpose.equals("change_password") || purpose.equals("verify_login")) && !known) {
            return Res.error(r.t("该手机号未注册", "This phone number is not registered"));
        }
        if (!purpose.matches("register|change_phone|change_password|verify_login")) {
            return Res.error("unknown purpose");
        }
        String code = String.format("%04d", Store.RANDOM.nextInt(10000));
        Store.codes.put(purpose + ":" + phone, code);
        Store.lastCode.put(phone, code);
        // The code is only printed to the server's console instead of being sent by SMS.
        System.out.println("[stub-server] SMS to +" + r.get("phone_code").replace("+", "") + " " + phone
                + " (" + purpose + "): " + code);
        return Res.empty(204);
    }

    /** True when verify_code is the last code sent to the phone for this purpose; the code is then used up. */
    private static boolean code(Req r, String purpose) {
        String key = purpose + ":" + r.get("phone");
        boolean ok = !r.get("verify_code").isEmpty() && r.get("verify_code").equals(Store.codes.get(key));
        if (ok) {
            Store.codes.remove(key);
        }
        return ok;
    }

    private static Res auth(Req r) {
        String method = r.get("method");
        Player u = null;
        if (method.equals("oauth")) {
            String open = r.get("platform_name") + ":" + r.get("open_id");
            if (r.get("open_id").isEmpty()) {
                return Res.error(r.t("授权失败", "Authorization failed"));
            }
            for (Player x : Store.users.values()) {
                u = x.openId.equals(open) ? x : u;
            }
            if (u == null) {
                u = Store.newUser("", "", "");
                u.openId = open;
                u.nickname = r.get("nickname").isEmpty() ? u.nickname : r.get("nickname");
                u.avatar = r.get("avatar");
            }
        } else if (method.equals("verify_code")) {
            u = byPhone(r.get("phone"));
            if (u == null) {
                return Res.error(r.t("该手机号未注册", "This phone number is not registered"));
            }
            if (!code(r, "verify_login")) {
                return Res.error(r.t("验证码错误", "Wrong verification code"));
            }
        } else {
            String name = r.get("username");
            for (Player x : Store.users.values()) {
                if (!name.isEmpty() && (name.equals(x.phone) || name.equalsIgnoreCase(x.email) || name.equals(x.linker))) {
                    u = x;
                }
            }
            if (u == null || !u.password.equals(r.get("password")) || u.password.isEmpty()) {
                return Res.error(r.t("用户名或密码错误", "Wrong user name or password"));
            }
        }
        return Res.json(201, login(u));
    }

    private static Res register(Req r) {
        String phone = r.get("phone");
        String password = r.get("password");
        if (!phone.matches("\\d{5,15}")) {
            return Res.error(r.t("手机号格式不正确", "Invalid phone number"));
        }
        if (byPhone(phone) != null) {
            return Res.error(r.t("该手机号已注册", "This phone number is already registered"));
        }
        if (password.length() < 6 || password.length() > 20) {
            return Res.error(r.t("密码长度为6-20位", "The password must have 6 to 20 characters"));
        }
        if (!code(r, "register")) {
            return Res.error(r.t("验证码错误", "Wrong verification code"));
        }
        Player u = Store.newUser(r.get("phone_code"), phone, password);
        return Res.json(201, o("id", String.valueOf(u.id), "message", r.t("注册成功", "Registered")));
    }

    private static Res resetPassword(Req r) {
        Player u = byPhone(r.get("phone"));
        String password = r.get("password");
        if (u == null) {
            return Res.error(r.t("该手机号未注册", "This phone number is not registered"));
        }
        if (password.length() < 6 || password.length() > 20) {
            return Res.error(r.t("密码长度为6-20位", "The password must have 6 to 20 characters"));
        }
        if (!code(r, "change_password")) {
            return Res.error(r.t("验证码错误", "Wrong verification code"));
        }
        u.password = password;
        u.token = java.util.UUID.randomUUID().toString().replace("-", "");
        return Res.ok(login(u));
    }

    private static Res complain(Req r) {
        if (r.get("phone").isEmpty() || r.get("name").isEmpty() || !r.get("email").contains("@")) {
            return Res.error(r.t("请填写完整的申诉信息", "Please fill in every field"));
        }
        return Res.json(201, o("message", r.t("申诉已提交，我们会尽快处理", "Your appeal was received")));
    }

    // ------------------------------------------------------------------ profile

    private static Res editUser(Req r, Player u) {
        if (r.p.containsKey("nickname")) {
            String n = r.get("nickname");
            if (n.isEmpty() || n.length() > 20) {
                return Res.error(r.t("昵称长度为1-20个字符", "A nickname has 1 to 20 characters"));
            }
            u.nickname = n;
        }
        if (r.p.containsKey("linker")) {
            String l = r.get("linker");
            if (!u.linker.isEmpty()) {
                return Res.error(r.t("链接号只能设置一次", "The linker id can be set only once"));
            }
            if (!l.matches("[A-Za-z][A-Za-z0-9_-]{5,19}")) {
                return Res.error(r.t("链接号为6-20位字母、数字、下划线或减号，以字母开头", "6 to 20 letters, digits, _ or -, starting with a letter"));
            }
            for (Player x : Store.users.values()) {
                if (x.linker.equalsIgnoreCase(l)) {
                    return Res.error(r.t("该链接号已被使用", "This linker id is taken"));
                }
            }
            u.linker = l;
        }
        if (r.p.containsKey("gender")) {
            if (!r.get("gender").matches("[12]")) {
                return Res.error(r.t("性别无效", "Invalid gender"));
            }
            u.gender = r.get("gender");
        }
        if (r.p.containsKey("birthday")) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                f.setLenient(false);
                if (f.parse(r.get("birthday")).getTime() > System.currentTimeMillis()) {
                    return Res.error(r.t("生日不能晚于今天", "The birthday cannot be in the future"));
                }
            } catch (ParseException e) {
                return Res.error(r.t("日期格式不正确", "Invalid date"));
            }
            u.birthday = r.get("birthday");
        }
        return Res.ok(profile(u));
    }

    private static Res mobile(Req r, Player u) {
        Player other = byPhone(r.get("phone"));
        if (other != null && other != u) {
            return Res.error(r.t("该手机号已注册", "This phone number is already registered"));
        }
        if (!code(r, "change_phone")) {
            return Res.error(r.t("验证码错误", "Wrong verification code"));
        }
        u.phone = r.get("phone");
        u.phoneCode = r.get("phone_code").replace("+", "");
        return Res.ok(login(u));
    }

    private static Res email(Req r, Player u) {
        String e = r.get("email");
        if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Res.error(r.t("邮箱格式不正确", "Invalid email address"));
        }
        for (Player x : Store.users.values()) {
            if (x != u && x.email.equalsIgnoreCase(e)) {
                return Res.error(r.t("该邮箱已被绑定", "This email is already bound"));
            }
        }
        u.email = e;
        return Res.ok(login(u));
    }

    private static Res avatar(Req r, Player u) {
        byte[] f = r.files.get("upload_file");
        if (f == null || f.length == 0) {
            return Res.error(r.t("请选择图片", "No image was sent"));
        }
        u.avatarBytes = f;
        u.avatar = "http://avatar.example/v1/users/" + u.id + "/avatar?v=" + StubServer.md5(f).substring(0, 8);
        return Res.ok(o("avatar", u.avatar, "message", r.t("头像已更新", "Avatar updated")));
    }

    private static Res search(Req r) {
        String k = r.get("keyword").toLowerCase();
        if (k.isEmpty()) {
            return Res.error(r.t("请输入关键字", "Enter a keyword"));
        }
        List<Object> out = new ArrayList<>();
        for (Player u : Store.users.values()) {
            if (u.nickname.toLowerCase().contains(k) || String.valueOf(u.id).equals(k) || u.linker.equalsIgnoreCase(k)) {
                out.add(o("id", String.valueOf(u.id), "nickname", u.nickname, "avatar", u.avatarUrl()));
            }
        }
        int size = r.num("size", 10);
        return Res.ok(StubServer.page(out, r.num("page", 1), size));
    }

    // ------------------------------------------------------------------ version, sign-in, QR

    private static Res version(Req r) {
        boolean older = compare(r.get("old_version"), LATEST_VERSION) < 0;
        List<String> content = new ArrayList<>();
        if (older) {
            content.add(r.t("新增每日签到奖励", "Daily sign-in rewards"));
            content.add(r.t("修复已知问题", "Bug fixes"));
        }
        String method = !older ? "" : compare(r.get("old_version"), MIN_VERSION) < 0 ? "must" : "optional";
        return Res.ok(o("method", method, "version", LATEST_VERSION,
                "url", older ? Store.KTV_HOST + "/files/wheat-" + LATEST_VERSION + ".apk" : "",
                "content", content, "is_activity", true));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static Res sign(Req r, String id) {
        Player u = Store.byToken(r.token());
        if (u == null || !String.valueOf(u.id).equals(id)) {
            return Res.json(401, o("message", r.t("请先登录", "Please log in")));
        }
        long today = Store.dayStart(0) / 1000;
        if (r.method.equals("POST")) {
            boolean already = u.signDays.contains(today);
            if (!already) {
                u.signDays.add(today);
                u.addRice(10);
            }
            return Res.ok(o("is_signed", already));
        }
        long from = r.num("month", (int) today);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(from * 1000);
        c.add(Calendar.MONTH, 1);
        List<Long> days = new ArrayList<>();
        for (long d : u.signDays) {
            if (d >= from && d < c.getTimeInMillis() / 1000) {
                days.add(d);
            }
        }
        int run = 0;
        for (int i = u.signDays.contains(today) ? 0 : -1; u.signDays.contains(Store.dayStart(i) / 1000); i--) {
            run++;
        }
        return Res.ok(o("current_date", System.currentTimeMillis() / 1000, "max_days", run, "signature_date", days));
    }

    /** GET: the app scanned "linker_uuid=<uuid>" (204 = ask to confirm); PUT action=confirm logs that session in. */
    private static Res qrcode(Req r, String uuid) {
        Player u = Store.byToken(r.token());
        if (u == null) {
            return Res.json(401, o("code", "401", "message", r.t("请先登录", "Please log in")));
        }
        if (!uuid.matches("[A-Za-z0-9-]{8,64}")) {
            return Res.json(422, o("code", "422", "message", r.t("二维码无效", "Invalid QR code")));
        }
        Integer state = Store.qrcodes.get(uuid);
        if (r.method.equals("GET")) {
            if (state != null && state > 0) {
                return Res.json(422, o("code", "422", "message", r.t("二维码已使用", "This QR code was already used")));
            }
            Store.qrcodes.put(uuid, 0);
            return Res.empty(204);
        }
        if (state == null || state != 0 || !r.get("action").equals("confirm")) {
            return Res.json(422, o("code", "422", "message", r.t("二维码已失效，请重新扫描", "The QR code expired, scan again")));
        }
        Store.qrcodes.put(uuid, u.id);
        return Res.empty(204);
    }
}
