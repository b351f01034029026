// Part of the stand-in for the app's back-end server (see StubServer): not the real server.
package stubserver;

import static stubserver.StubServer.o;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The stand-in's in-memory state: the word list and songs read from stubs/server/data, and everything the app
 * creates (accounts, guests, answers, comments, messages, recordings, uploaded objects). All access holds the
 * Store.class lock (taken by StubServer for each request).
 */
final class Store {

    static final String HOST = "http://wheat.example";
    static final String KTV_HOST = "http://api.karaoke.example";
    static final Random RANDOM = new Random();

    static final List<Word> words = new ArrayList<>();
    static final List<Song> songs = new ArrayList<>();
    static final Map<Integer, Player> users = new LinkedHashMap<>();
    static final Map<Integer, Player> tourists = new LinkedHashMap<>();
    static final List<Comment> comments = new ArrayList<>();
    static final List<Record> records = new ArrayList<>();
    static final List<Msg> messages = new ArrayList<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, String> lastCode = new HashMap<>();
    static final Map<String, byte[]> objects = new HashMap<>();
    static final Set<String> stsKeys = new HashSet<>();
    static final Map<String, Integer> qrcodes = new HashMap<>();
    static int nextUser = 10001;
    static int nextTourist = 5001;
    static int nextId = 1;

    private Store() {
    }

    static final class Word {
        int id;
        int cat;
        int level;
        String word;
        String pos;
        String zh;
        String en;
        String phonetic;
        String example;
        String exampleZh;

        String gloss(StubServer.Req r) {
            return r.en() ? en : zh;
        }

        String mp3(String suffix) {
            return HOST + "/files/voice/" + word + suffix + ".mp3";
        }
    }

    static final class Song {
        int id;
        int artistId;
        int artistGroup;
        int category;
        long duration;
        int singNum;
        String name;
        String artist;
        String lyric;
    }

    /** A registered user or a guest (tourist); both answer questions and earn rice. */
    static final class Player {
        int id;
        boolean tourist;
        String phoneCode = "";
        String phone = "";
        String password = "";
        String nickname = "";
        String avatar = "";
        String email = "";
        String gender = "1";
        String birthday = "";
        String linker = "";
        String token = "";
        String openId = "";
        byte[] avatarBytes;
        final Map<String, String> settings = new LinkedHashMap<>();
        int cat = 215;
        final Map<Integer, Integer> level = new HashMap<>();
        int bestLevel = 1;
        int streak;
        int question;
        final List<long[]> rice = new ArrayList<>();
        final Map<Integer, Long> learned = new LinkedHashMap<>();
        final LinkedHashSet<Integer> wrong = new LinkedHashSet<>();
        final LinkedHashMap<Integer, String> newWords = new LinkedHashMap<>();
        final Set<Long> signDays = new LinkedHashSet<>();
        final Map<String, String> events = new HashMap<>();

        Player() {
            settings.put("auto_remove_wrong_question", "0");
            settings.put("speech_accent", "1");
            settings.put("user_show_category_name", "1");
            settings.put("user_show_today_rice", "1");
            settings.put("speech_auto_play", "1");
            settings.put("user_show_tips_bar", "1");
        }

        /** The id the app sees: "-<n>" for a guest. */
        String uid() {
            return tourist ? "-" + id : String.valueOf(id);
        }

        String name() {
            return tourist ? "游客" + id : nickname;
        }

        String avatarUrl() {
            return avatar.isEmpty() ? "http://images.example/avatar/default.png" : avatar;
        }

        int level(int c) {
            Integer l = level.get(c);
            return l == null ? 1 : l;
        }

        void addRice(int n) {
            rice.add(new long[]{System.currentTimeMillis(), n});
        }

        int riceSince(long from) {
            int sum = 0;
            for (long[] x : rice) {
                sum += x[0] >= from ? x[1] : 0;
            }
            return sum;
        }

        int riceBetween(long from, long to) {
            return riceSince(from) - riceSince(to);
        }

        Map<String, Object> info() {
            return o("nickname", name(), "avatar", avatarUrl());
        }
    }

    static final class Comment {
        int id;
        int pid;
        int top;
        int record;
        String uid;
        String content;
        String device = "";
        long created = System.currentTimeMillis();
        final Set<String> likes = new LinkedHashSet<>();
    }

    static final class Record {
        int id;
        int songId;
        String uid;
        String file;
        String publicType;
        int duration;
        int listen;
        long created = System.currentTimeMillis();
    }

    /** A notice for a user: type 1 = a reply to their comment, 2 = a like. */
    static final class Msg {
        String to;
        String from;
        int type;
        String content;
        int commentId;
        String commentContent;
        long time = System.currentTimeMillis();
        boolean read;
    }

    // ------------------------------------------------------------------ loading

    static void load(File dir) {
        if (!words.isEmpty()) {
            return;
        }
        try {
            for (String[] f : rows(new File(dir, "data/words.txt"))) {
                Word w = new Word();
                w.id = Integer.parseInt(f[0]);
                w.word = f[1];
                w.cat = Integer.parseInt(f[2]);
                w.level = Integer.parseInt(f[3]);
                w.pos = f[4];
                w.zh = f[5];
                w.en = f[6];
                w.phonetic = f[7];
                w.example = f[8];
                w.exampleZh = f[9];
                words.add(w);
            }
            for (String[] f : rows(new File(dir, "data/songs.txt"))) {
                Song s = new Song();
                s.id = Integer.parseInt(f[0]);
                s.name = f[1];
                s.artistId = Integer.parseInt(f[2]);
                s.artist = f[3];
                s.artistGroup = Integer.parseInt(f[4]);
                s.category = Integer.parseInt(f[5]);
                s.duration = Long.parseLong(f[6]);
                s.lyric = new String(Files.readAllBytes(new File(dir, "data/songs/" + s.id + ".lrc").toPath()),
                        StandardCharsets.UTF_8);
                songs.add(s);
            }
            for (String[] f : rows(new File(dir, "data/users.txt"))) {
                Player u = newUser(f[0], f[1], f[2]);
                u.nickname = f[3];
                u.rice.add(new long[]{dayStart(-1), Integer.parseInt(f[4])});
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String[]> rows(File f) throws IOException {
        List<String[]> out = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                out.add(line.split("\\|", -1));
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ players

    static Player newUser(String phoneCode, String phone, String password) {
        Player u = new Player();
        u.id = nextUser++;
        u.phoneCode = phoneCode.replace("+", "");
        u.phone = phone;
        u.password = password;
        u.nickname = phone.isEmpty() ? "user" + u.id : "user" + phone.substring(Math.max(0, phone.length() - 4));
        u.token = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        return u;
    }

    static Player tourist(int id) {
        Player t = tourists.get(id);
        if (t == null) {
            t = new Player();
            t.tourist = true;
            t.id = id <= 0 ? nextTourist++ : id;
            nextTourist = Math.max(nextTourist, t.id + 1);
            tourists.put(t.id, t);
        }
        return t;
    }

    static Player byToken(String token) {
        for (Player u : users.values()) {
            if (!token.isEmpty() && u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    /** A user id as the app sends it: "123" for a user, "-123" for a guest. */
    static Player byUid(String uid) {
        try {
            int n = Integer.parseInt(uid.trim());
            return n < 0 ? tourists.get(-n) : users.get(n);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Who asks: the token's user, else the guest of X-Tourist-Id / tourist_id / user_id "-n"; null if nobody. */
    static Player me(StubServer.Req r) {
        String token = r.token();
        if (!token.isEmpty()) {
            return byToken(token);
        }
        String t = r.header("X-Tourist-Id");
        if (t.isEmpty()) {
            t = r.get("tourist_id");
        }
        if (t.isEmpty() && r.get("user_id").startsWith("-")) {
            t = r.get("user_id").substring(1);
        }
        try {
            return t.isEmpty() ? null : tourist(Math.abs(Integer.parseInt(t.replace("-", ""))));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<Player> players() {
        List<Player> all = new ArrayList<>(users.values());
        all.addAll(tourists.values());
        return all;
    }

    // ------------------------------------------------------------------ words and songs

    static Word word(int id) {
        for (Word w : words) {
            if (w.id == id) {
                return w;
            }
        }
        return null;
    }

    static Word wordByName(String name) {
        for (Word w : words) {
            if (w.word.equalsIgnoreCase(name.trim())) {
                return w;
            }
        }
        return null;
    }

    static Song song(int id) {
        for (Song s : songs) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    /** Songs whose lyrics hold the word as a whole word. */
    static List<Song> songsWith(String word) {
        List<Song> out = new ArrayList<>();
        for (Song s : songs) {
            if (!word.trim().isEmpty() && (" " + s.lyric.toLowerCase().replaceAll("[^a-z]+", " ") + " ")
                    .contains(" " + word.trim().toLowerCase() + " ")) {
                out.add(s);
            }
        }
        return out;
    }

    static Comment comment(int id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    static Record record(int id) {
        for (Record r : records) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    static void notify(String to, Player from, int type, String content, Comment about) {
        if (to.equals(from.uid())) {
            return;
        }
        Msg m = new Msg();
        m.to = to;
        m.from = from.uid();
        m.type = type;
        m.content = content;
        m.commentId = about.top == 0 ? about.id : about.top;
        m.commentContent = about.content;
        messages.add(m);
    }

    // ------------------------------------------------------------------ time

    /** Local midnight of today plus the given number of days, in ms. */
    static long dayStart(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        return c.getTimeInMillis();
    }

    static long periodStart(String type) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart(0));
        if (type.equals("month")) {
            c.set(Calendar.DAY_OF_MONTH, 1);
        } else if (type.equals("year")) {
            c.set(Calendar.DAY_OF_YEAR, 1);
        } else if (!type.equals("today")) {
            return 0;
        }
        return c.getTimeInMillis();
    }

    static String date(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    static String secs(long ms) {
        return String.valueOf(ms / 1000);
    }

    // ------------------------------------------------------------------ STS and OSS

    /** Temporary OSS credentials; the bucket then takes PUTs signed with the issued AccessKeyId. */
    static StubServer.Res sts() {
        String key = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        stsKeys.add(key);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        return StubServer.Res.ok(o("status", "200", "AccessKeyId", key,
                "AccessKeySecret", UUID.randomUUID().toString().replace("-", ""),
                "SecurityToken", UUID.randomUUID().toString() + UUID.randomUUID(),
                "Expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L))));
    }

    /** The OSS bucket hosts (<bucket>.oss-cn-hangzhou.aliyuncs.com): PUT keeps an object, GET/HEAD returns it. */
    static StubServer.Res oss(StubServer.Req r) {
        String bucket = r.host.substring(0, r.host.indexOf('.'));
        String key = bucket + r.path;
        if (r.method.equals("PUT")) {
            String auth = r.header("Authorization");
            String id = auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.lastIndexOf(':')) : "";
            // Only the key id between "OSS " and the last colon is checked against keys issued by
            // sts(), and those keys are never expired or removed; the signature after the colon,
            // the SecurityToken and the Expiration time are all ignored. Real OSS verifies the
            // HMAC signature with the AccessKeySecret, requires the security token for STS
            // credentials, and rejects them once they expire.
            if (!stsKeys.contains(id)) {
                return ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist.");
            }
            objects.put(key, r.body);
            StubServer.Res res = StubServer.Res.empty(200);
            res.headers.put("ETag", "\"" + StubServer.md5(r.body).toUpperCase() + "\"");
            res.headers.put("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(r.body)));
            res.headers.put("x-oss-request-id", UUID.randomUUID().toString());
            return res;
        }
        byte[] b = objects.get(key);
        // Every method other than PUT, GET and HEAD gets 404 NoSuchKey, even for a stored key.
        // Real OSS supports other object operations such as DELETE, which removes the object.
        if (b == null || !(r.method.equals("GET") || r.method.equals("HEAD"))) {
            return ossError(404, "NoSuchKey", "The specified key does not exist.");
        }
        // The content type comes only from the key's suffix, so the Content-Type sent with the PUT
        // is not kept. Real OSS returns the Content-Type that was stored at upload.
        return StubServer.Res.bytes(200, key.endsWith("mp3") ? "audio/mpeg" : "application/octet-stream", b);
    }

    private static StubServer.Res ossError(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>stub</HostId></Error>";
        StubServer.Res res = StubServer.Res.bytes(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
        res.headers.put("x-oss-request-id", UUID.randomUUID().toString());
        return res;
    }

    /** CRC-64/XZ (ECMA-182 polynomial, reflected), the checksum OSS reports. */
    static long crc64(byte[] b) {
        long crc = -1L;
        for (byte x : b) {
            crc ^= x & 0xff;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
            }
        }
        return ~crc;
    }
}
