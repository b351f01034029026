// Part of the stand-in for the app's back-end server (see StubServer): not the real server.
package stubserver;

import static stubserver.StubServer.o;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.Store.Player;
import stubserver.Store.Record;
import stubserver.Store.Song;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * The older "Interface/<Controller>/<action>" API on api.karaoke.example (and wheat.example): songs from
 * data/songs.txt, singers, song categories, recordings with their comments, the guest-to-account merge, settings and
 * the old update check. Form POSTs; answers 200 except comment submit and like (201).
 */
final class KtvApi {

    static final String[][] ARTIST_GROUPS = {{"1", "男歌手", "Male"}, {"2", "女歌手", "Female"}, {"3", "组合", "Bands"}};
    static final String[][] SONG_CATEGORIES = {{"1", "流行", "Pop"}, {"2", "民谣", "Folk"}};

    private KtvApi() {
    }

    static Res handle(Req r, String path) {
        Player me = Store.me(r);
        int page = r.num("page", 1);
        int limit = r.num("limit", 10);
        switch (path) {
            case "Main/loadTouristData":
                return merge(r);
            case "Setting/update":
                return setting(r, me);
            case "Update/check":
                boolean older = r.num("version", 0) < 18;
                return Res.ok(o("update_content", older ? r.t("新增每日签到奖励", "Daily sign-in rewards") : "",
                        "app_version", AccountApi.LATEST_VERSION, "need_update", older ? "1" : "0",
                        "update_url", older ? Store.KTV_HOST + "/files/wheat-" + AccountApi.LATEST_VERSION + ".apk" : ""));
            case "Dictionary/getDictionaryList":
                List<Object> dl = new ArrayList<>();
                dl.add(o("name", "360", "url", "https://www.so.com/s?q=keyword", "icon", "http://images.example/freerice/app/360.png", "is_default", 1));
                dl.add(o("name", "Google", "url", "http://translate.google.com/m/translate?hl=en#auto/en/keyword", "icon", "http://images.example/freerice/app/google.png", "is_default", 0));
                return Res.ok(dl);
            case "KtvSong/newest":
                return Res.ok(o("list", items(sorted(Comparator.comparingInt((Song s) -> -s.id)), page, limit, "artist")));
            case "KtvSong/hotest":
                return Res.ok(o("list", items(sorted(Comparator.comparingInt((Song s) -> -s.singNum)), page, limit, "artist")));
            case "KtvSong/recommend_list":
                return Res.ok(o("list", items(sorted(Comparator.comparingInt((Song s) -> -records(s).size())), page, limit, "artist")));
            case "KtvArtist/category_list":
                List<Object> groups = new ArrayList<>();
                for (String[] g : ARTIST_GROUPS) {
                    groups.add(o("id", g[0], "name", g[r.en() ? 2 : 1]));
                }
                return Res.ok(groups);
            case "KtvArtist/lists":
                return artists(r);
            case "KtvArtist/song_list":
                List<Song> by = new ArrayList<>();
                for (Song s : Store.songs) {
                    if (String.valueOf(s.artistId).equals(r.get("artist_id"))) {
                        by.add(s);
                    }
                }
                return Res.ok(o("total", by.size(), "start", (page - 1) * 10, "list", songModels(StubServer.page(by, page, 10))));
            case "KtvSong/category":
                List<Object> cats = new ArrayList<>();
                for (String[] c : SONG_CATEGORIES) {
                    cats.add(o("id", c[0], "name", c[r.en() ? 2 : 1], "img", "http://images.example/ktv/category" + c[0] + ".png"));
                }
                return Res.ok(o("limit", limit, "totel", cats.size(), "start", (page - 1) * limit, "list", StubServer.page(cats, page, limit)));
            case "KtvSong/getSongListByCategory":
                List<Song> inCat = new ArrayList<>();
                for (Song s : Store.songs) {
                    if (String.valueOf(s.category).equals(r.get("cat_id"))) {
                        inCat.add(s);
                    }
                }
                return Res.ok(o("list", items(inCat, page, limit, "aritst")));
            case "KtvSong/detail":
                Song d = Store.song(r.num("song_id", 0));
                return d == null ? noSong(r) : Res.ok(o("song_info", songModels(java.util.Collections.singletonList(d)).get(0)));
            case "KtvSong/sing":
                Song s = Store.song(r.num("song_id", 0));
                if (s == null) {
                    return noSong(r);
                }
                s.singNum++;
                return Res.ok(o("id", String.valueOf(s.id), "name", s.name, "file", file(s, ""), "accompany_file", file(s, "_acc"),
                        "lyric", s.lyric, "duration", s.duration));
            case "KtvSong/getSongByWord":
                List<Song> with = Store.songsWith(r.get("word"));
                if (with.isEmpty()) {
                    return Res.error(r.t("没有包含这个单词的歌曲", "No song has this word"));
                }
                Song w = with.get(0);
                return Res.ok(o("id", String.valueOf(w.id), "name", w.name, "artist", w.artist, "thumb", thumb(w),
                        "duration", w.duration, "file", file(w, ""), "lyric", w.lyric, "accompany_file", file(w, "_acc")));
            case "KtvSong/getSongListByWord":
                List<Song> all = Store.songsWith(r.get("word"));
                return Res.ok(o("total", all.size(), "page", page, "start", (page - 1) * limit, "list", items(all, page, limit, "artist")));
            case "KtvSong/search":
                return search(r, page);
            default:
                return path.startsWith("KtvRecord/") ? record(r, path.substring(10), me, page, limit)
                        : Res.json(404, o("message", "no such path: Interface/" + path));
        }
    }

    private static Res noSong(Req r) {
        return Res.error(r.t("歌曲不存在", "No such song"));
    }

    private static List<Song> sorted(Comparator<Song> c) {
        List<Song> l = new ArrayList<>(Store.songs);
        l.sort(c.thenComparingInt(s -> s.id));
        return l;
    }

    static String file(Song s, String suffix) {
        return Store.KTV_HOST + "/files/songs/" + s.id + suffix + ".mp3";
    }

    static String thumb(Song s) {
        return "http://images.example/ktv/song" + s.id + ".png";
    }

    private static List<Record> records(Song s) {
        List<Record> l = new ArrayList<>();
        for (Record x : Store.records) {
            if (x.songId == s.id) {
                l.add(x);
            }
        }
        return l;
    }

    /** {id, name, artist (or the misspelt "aritst"), thumb, sing_num} rows. */
    private static List<Object> items(List<Song> songs, int page, int limit, String artistKey) {
        List<Object> out = new ArrayList<>();
        for (Song s : StubServer.page(songs, page, limit)) {
            out.add(o("id", String.valueOf(s.id), "name", s.name, artistKey, s.artist, "thumb", thumb(s), "sing_num", String.valueOf(s.singNum)));
        }
        return out;
    }

    private static List<Object> songModels(List<Song> songs) {
        List<Object> out = new ArrayList<>();
        for (Song s : songs) {
            out.add(o("id", String.valueOf(s.id), "name", s.name, "sing_num", String.valueOf(s.singNum), "thumb", thumb(s),
                    "artist_name", s.artist, "accompany_size", size(new java.io.File(StubServer.dir, "data/songs/" + s.id + "_acc.mp3").length()),
                    "artist", s.artist, "aritst", s.artist));
        }
        return out;
    }

    /** The accompaniment's size as the song page shows it beside the singer, e.g. "8.0K" or "3.2M". */
    private static String size(long bytes) {
        return bytes < 1024 * 1024 ? String.format(java.util.Locale.US, "%.1fK", bytes / 1024.0)
                : String.format(java.util.Locale.US, "%.1fM", bytes / 1048576.0);
    }

    private static Res artists(Req r) {
        Map<Integer, Map<String, Object>> list = new LinkedHashMap<>();
        Map<Integer, Integer> sung = new LinkedHashMap<>();
        for (Song s : Store.songs) {
            if (String.valueOf(s.artistGroup).equals(r.get("cat_id")) || r.get("cat_id").isEmpty()) {
                list.put(s.artistId, o("id", String.valueOf(s.artistId), "name", s.artist,
                        "thumb", "http://images.example/ktv/artist" + s.artistId + ".png", "initial", s.artist.substring(0, 1).toUpperCase()));
                sung.merge(s.artistId, s.singNum, Integer::sum);
            }
        }
        List<Object> hot = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : sung.entrySet()) {
            if (e.getValue() > 0) {
                hot.add(list.get(e.getKey()));
            }
        }
        return Res.ok(o("list", new ArrayList<>(list.values()), "hot", hot));
    }

    private static Res search(Req r, int page) {
        String k = r.get("keyword").toLowerCase();
        List<Song> found = new ArrayList<>();
        for (Song s : Store.songs) {
            if (!k.isEmpty() && (s.name.toLowerCase().contains(k) || s.artist.toLowerCase().contains(k))) {
                found.add(s);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Song s : StubServer.page(found, page, 10)) {
            list.add(o("id", String.valueOf(s.id), "name", s.name, "artist", s.artist, "thumb", thumb(s), "sing_num", s.singNum));
        }
        return Res.ok(o("page", page, "total_page", (found.size() + 9) / 10, "total", found.size(), "limit", 10, "list", list));
    }

    /** Moves a guest's progress (rice, learned words, notebook, new words) into the account it registered. */
    private static Res merge(Req r) {
        Player u = Store.byUid(r.get("user_id"));
        Player t = Store.tourists.get(Math.abs(r.num("tourist_id", 0)));
        if (u == null || u.tourist) {
            return Res.error(r.t("用户不存在", "No such user"));
        }
        if (t != null && t != u) {
            u.rice.addAll(t.rice);
            t.learned.forEach(u.learned::putIfAbsent);
            u.wrong.addAll(t.wrong);
            u.newWords.putAll(t.newWords);
            t.level.forEach((c, l) -> u.level.merge(c, l, Math::max));
            u.bestLevel = Math.max(u.bestLevel, t.bestLevel);
            u.cat = t.cat;
            Store.tourists.remove(t.id);
        }
        return Res.ok(o("message", "ok"));
    }

    private static Res setting(Req r, Player me) {
        String key = r.get("key");
        if (me == null) {
            return Res.json(401, o("message", r.t("请先登录", "Please log in")));
        }
        if (!me.settings.containsKey(key) || r.get("value").isEmpty()) {
            return Res.error(r.t("设置项无效", "Unknown setting"));
        }
        me.settings.put(key, r.get("value"));
        return Res.ok(AccountApi.settings(me));
    }

    // ------------------------------------------------------------------ recordings

    private static Res record(Req r, String action, Player me, int page, int limit) {
        switch (action) {
            case "upload":
                return upload(r, me);
            case "user_record_list":
                return recordList(r, page);
            case "getSongRecordRank":
                return songRank(r, page);
            case "commentParise":
                return CommentApi.like(r, me, -1);
            case "commentDetail":
                return CommentApi.detail(r, me, -1);
            case "commentChildren":
                return CommentApi.children(r, me, -1);
            case "deleteComment":
                return CommentApi.delete(r, me, -1);
            default:
                break;
        }
        Record rec = Store.record(r.num("record_id", 0));
        if (rec == null) {
            return Res.error(r.t("录音不存在或已删除", "The recording was deleted"));
        }
        switch (action) {
            case "delete":
                if (me == null || !me.uid().equals(rec.uid)) {
                    return Res.error(r.t("只能删除自己的录音", "You can only delete your own recordings"));
                }
                Store.records.remove(rec);
                Store.comments.removeIf(c -> c.record == rec.id);
                // The app removes the row only when the result is the text "true".
                return Res.ok(true);
            case "detail":
                rec.listen++;
                return Res.ok(o("user_info", CommentApi.recordUser(rec.uid), "record_info", recordInfo(rec),
                        "comment_list", CommentApi.recordComments(rec.id, 1, 10, me)));
            case "commentList":
                return Res.ok(CommentApi.recordComments(rec.id, page, limit, me));
            case "submitComment":
                return CommentApi.submit(r, me, rec.id, r.get("pid"));
            default:
                return Res.json(404, o("message", "no such path: Interface/KtvRecord/" + action));
        }
    }

    /** A recording is reported after its PUT to the OSS bucket; the object must be there. */
    private static Res upload(Req r, Player me) {
        if (me == null || me.tourist) {
            return Res.error(r.t("请先登录", "Please log in first"));
        }
        Song s = Store.song(r.num("song_id", 0));
        if (s == null) {
            return noSong(r);
        }
        String file = r.get("record_file");
        try {
            URI u = URI.create(file);
            if (u.getHost() == null || (u.getHost().endsWith(".aliyuncs.com")
                    && !Store.objects.containsKey(u.getHost().substring(0, u.getHost().indexOf('.')) + u.getPath()))) {
                return Res.error(r.t("录音文件未上传", "The recording file was not uploaded"));
            }
        } catch (IllegalArgumentException e) {
            return Res.error(r.t("录音文件地址无效", "Invalid file address"));
        }
        Record rec = new Record();
        rec.id = Store.nextId++;
        rec.songId = s.id;
        rec.uid = me.uid();
        rec.file = file;
        rec.publicType = r.get("publicType");
        try {
            rec.duration = (int) Math.round(Double.parseDouble(r.get("duration")));
        } catch (NumberFormatException e) {
            return Res.error(r.t("录音时长无效", "Invalid duration"));
        }
        Store.records.add(rec);
        return Res.ok(o("id", String.valueOf(rec.id), "message", r.t("发布成功", "Published")));
    }

    /** How much of the song was sung, 0-100. */
    private static int score(Record rec) {
        Song s = Store.song(rec.songId);
        return s == null || s.duration == 0 ? 0 : (int) Math.min(100, rec.duration * 100000L / s.duration);
    }

    private static int likes(Record rec) {
        int n = 0;
        for (Store.Comment c : Store.comments) {
            n += c.record == rec.id ? c.likes.size() : 0;
        }
        return n;
    }

    private static Map<String, Object> recordInfo(Record rec) {
        Song s = Store.song(rec.songId);
        int comments = 0;
        for (Store.Comment c : Store.comments) {
            comments += c.record == rec.id ? 1 : 0;
        }
        return o("id", String.valueOf(rec.id), "name", s == null ? "" : s.name, "file", rec.file,
                "song_file", s == null ? "" : file(s, ""), "lyric", s == null ? "" : s.lyric, "user_id", rec.uid,
                "song_id", String.valueOf(rec.songId), "duration", String.valueOf(rec.duration),
                "listen_num", String.valueOf(rec.listen), "score", String.valueOf(score(rec)),
                "comment_num", String.valueOf(comments), "parise_num", String.valueOf(likes(rec)), "is_top", "0",
                "created", rec.created / 1000);
    }

    private static Res recordList(Req r, int page) {
        List<Object> list = new ArrayList<>();
        List<Record> mine = new ArrayList<>();
        for (Record x : Store.records) {
            if (x.uid.equals(r.get("user_id"))) {
                mine.add(0, x);
            }
        }
        for (Record x : StubServer.page(mine, page, 10)) {
            Song s = Store.song(x.songId);
            list.add(o("id", String.valueOf(x.id), "songId", String.valueOf(x.songId), "songName", s.name, "thumb", thumb(s),
                    "created", Store.date("yyyy-MM-dd HH:mm", x.created),
                    "duration", String.format("%02d:%02d", x.duration / 60, x.duration % 60),
                    "durationTime", x.duration * 1000L, "name", s.name, "lyric", s.lyric));
        }
        return Res.ok(o("start", (page - 1) * 10, "total", mine.size(), "limit", 10, "list", list));
    }

    private static Res songRank(Req r, int page) {
        Song s = Store.song(r.num("song_id", 0));
        if (s == null) {
            return noSong(r);
        }
        List<Record> l = records(s);
        boolean byLikes = r.get("order").equals("parise");
        l.sort(Comparator.comparingInt((Record x) -> -(byLikes ? likes(x) : x.listen)).thenComparingInt(x -> -score(x)));
        List<Object> lists = new ArrayList<>();
        for (Record x : StubServer.page(l, page, 10)) {
            Map<String, Object> u = CommentApi.recordUser(x.uid);
            lists.add(o("nickname", u.get("nickname"), "avatar", u.get("avatar"), "parise_num", likes(x),
                    "score", String.valueOf(score(x)), "record_id", String.valueOf(x.id), "user_id", x.uid, "score_num", x.listen));
        }
        return Res.ok(o("total", l.size(), "start", (page - 1) * 10, "limit", 10, "lists", lists));
    }
}
