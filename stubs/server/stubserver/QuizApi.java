// Part of the stand-in for the app's back-end server (see StubServer): not the real server.
package stubserver;

import static stubserver.StubServer.o;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Store.Player;
import stubserver.Store.Word;
import stubserver.StubServer.Req;
import stubserver.StubServer.Res;

/**
 * The quiz API (http://wheat.example/V3/<Controller>/<action>, the paths of data/AnswerDataManager): questions with
 * four options from data/words.txt, levels, categories, dictionary entries, the new-word book, vocabulary, the
 * wrong-answer notebook, settings, rankings and rewards. Comments and messages go to {@link CommentApi}.
 */
final class QuizApi {

    static final int RICE_PER_ANSWER = 10;

    /** Top categories {id, zh, en} and their sub categories; -2 is "all words". */
    static final String[][][] CATEGORIES = {
            {{"213", "词频", "Frequency"}, {"-2", "全部", "All"}, {"215", "最常用1000", "Top 1000"}, {"216", "1001到2000", "1001 to 2000"}},
            {{"212", "考试", "Exams"}, {"176", "四级", "CET-4"}, {"184", "六级", "CET-6"}},
            {{"214", "更多", "More"}, {"236", "新概念", "New Concept"}},
    };

    private QuizApi() {
    }

    static Res handle(Req r, String path) {
        Player me = Store.me(r);
        if (me == null) {
            if (!r.token().isEmpty()) {
                return Res.json(401, o("message", r.t("登录已过期，请重新登录", "Please log in again")));
            }
            me = Store.tourist(0);
        }
        switch (path) {
            case "Question/index":
                return index(r, me);
            case "Question/answer":
                return answer(r, me);
            case "Question/restart":
                me.level.put(cat(r, me), 1);
                me.streak = 0;
                return Res.ok(o("message", "ok"));
            case "Category/lists":
                return Res.ok(categories());
            case "Dictionary/lists":
                return Res.ok(dictionaries());
            case "Tips/lists":
                return Res.ok(tips());
            case "Paraphrase/word":
                return paraphrase(r, me);
            case "NewWord/add":
                return newWord(r, me);
            case "NewWord/lists":
                return Res.ok(wordList(new ArrayList<>(me.newWords.keySet()), r.num("page", 1), true));
            case "NewWord/remove":
                return me.newWords.remove(r.num("word_id", 0)) == null
                        ? Res.error(r.t("生词本中没有这个词", "Not in the new-word book")) : Res.ok(o("message", "ok"));
            case "NewWord/removeAll":
                me.newWords.clear();
                return Res.ok(o("message", "ok"));
            case "Vocabulary/getuservocabulary":
                return Res.ok(vocabulary(me));
            case "Vocabulary/clear":
                Set<Integer> inCat = ids(cat(r, me));
                me.learned.keySet().removeIf(inCat::contains);
                return Res.ok(o("message", "ok"));
            case "WrongQuestion/lists":
                Map<String, Object> l = wordList(new ArrayList<>(me.wrong), r.num("page", 1), false);
                l.put("event_text", "");
                l.put("rice", "0");
                return Res.ok(l);
            case "WrongQuestion/remove":
                return me.wrong.remove(r.num("word_id", 0))
                        ? Res.ok(o("message", "ok")) : Res.error(r.t("错题本中没有这个词", "Not in the notebook"));
            case "WrongQuestion/removeAll":
                me.wrong.clear();
                return Res.ok(o("message", "ok"));
            case "WrongQuestion/redo":
                return redo(r, me);
            case "WrongQuestion/answer":
                return notebookAnswer(r, me);
            case "Setting/lists":
                return Res.ok(AccountApi.settings(me));
            case "Count/rank":
                return rank(r, me);
            case "Count/getusercount":
                return userCount(r, me);
            case "Activity/doForWheat":
                return reward(r, me);
            default:
                return CommentApi.handle(r, path, me);
        }
    }

    // ------------------------------------------------------------------ categories

    static String[] category(int id) {
        for (String[][] top : CATEGORIES) {
            for (String[] c : top) {
                if (c[0].equals(String.valueOf(id))) {
                    return c;
                }
            }
        }
        return null;
    }

    static String topOf(int id) {
        for (String[][] top : CATEGORIES) {
            for (String[] c : top) {
                if (c[0].equals(String.valueOf(id))) {
                    return top[0][0];
                }
            }
        }
        return "213";
    }

    /** The word ids of a category: all for -2, every sub category's words for a top category. */
    static Set<Integer> ids(int cat) {
        Set<Integer> subs = new LinkedHashSet<>();
        subs.add(cat);
        for (String[][] top : CATEGORIES) {
            if (top[0][0].equals(String.valueOf(cat))) {
                for (String[] c : top) {
                    subs.add(Integer.parseInt(c[0]));
                }
            }
        }
        Set<Integer> out = new LinkedHashSet<>();
        for (Word w : Store.words) {
            if (cat == -2 || subs.contains(w.cat)) {
                out.add(w.id);
            }
        }
        return out;
    }

    private static int cat(Req r, Player me) {
        int c = r.num("cat_id", me.cat);
        return category(c) == null ? me.cat : c;
    }

    private static int maxLevel(int cat) {
        int max = 1;
        for (int id : ids(cat)) {
            max = Math.max(max, Store.word(id).level);
        }
        return max;
    }

    private static Map<String, Object> categories() {
        Map<String, Object> m = o("server_time", "1");
        for (int en = 0; en < 2; en++) {
            List<Object> tops = new ArrayList<>();
            for (String[][] top : CATEGORIES) {
                List<Object> subs = new ArrayList<>();
                for (int i = 1; i < top.length; i++) {
                    subs.add(o("id", top[i][0], "name", top[i][1 + en]));
                }
                tops.add(o("id", top[0][0], "name", top[0][1 + en], "sub_category", subs));
            }
            m.put(en == 0 ? "zh_cn" : "en_us", tops);
        }
        return m;
    }

    private static Map<String, Object> dictionaries() {
        String img = "http://images.example/freerice/app/";
        List<Object> zh = new ArrayList<>();
        zh.add(o("name", "360", "icon", img + "360.png", "url", "https://www.so.com/s?q=keyword"));
        zh.add(o("name", "谷歌翻译", "icon", img + "google.png", "url", "http://translate.google.cn/#auto/zh-CN/keyword"));
        zh.add(o("name", "词典门户", "icon", img + "portal.png", "url", "http://www.dictionary-portal.example/search?q=keyword"));
        List<Object> en = new ArrayList<>();
        en.add(o("name", "Oxford", "icon", img + "oxford.png", "url", "https://en.oxforddictionaries.com/definition/keyword"));
        en.add(o("name", "Dictionary.com", "icon", img + "dictionary.png", "url", "http://www.dictionary.com/browse/keyword"));
        en.add(o("name", "Google", "icon", img + "google.png", "url", "http://translate.google.com/m/translate?hl=en#auto/en/keyword"));
        return o("server_time", "1", "zh_cn", zh, "en_us", en);
    }

    private static Map<String, Object> tips() {
        String[][] t = {{"答题页长按喇叭自动发音[:speaker:]", "Long-press the speaker [:speaker:] to hear the word"},
                {"答对一题，捐出10粒大米", "Each right answer gives 10 grains of rice"},
                {"答错的词会进入错题本", "Words you miss go to the notebook"}};
        List<Object> zh = new ArrayList<>();
        List<Object> en = new ArrayList<>();
        for (int i = 0; i < t.length; i++) {
            String url = "https://wheat.example/Webapp/tips/detail?id=" + (i + 1);
            zh.add(o("id", String.valueOf(i + 1), "title", t[i][0], "url", url + "&lang=zh-cn"));
            en.add(o("id", String.valueOf(i + 1), "title", t[i][1], "url", url + "&lang=en-us"));
        }
        return o("server_time", "1", "right_icon", "http://images.example/freerice/app/right.png",
                "speaker_icon", "http://images.example/freerice/app/speaker.png", "zh_cn", zh, "en_us", en);
    }

    // ------------------------------------------------------------------ questions

    /** The four options: the right one has the word's id, the others are the ids of three other words. */
    static List<Object> options(Req r, Word w) {
        List<Word> others = new ArrayList<>();
        for (Word x : Store.words) {
            if (x != w && !x.gloss(r).equals(w.gloss(r))) {
                others.add(x);
            }
        }
        Collections.shuffle(others, Store.RANDOM);
        List<Word> pick = new ArrayList<>(others.subList(0, 3));
        pick.add(w);
        Collections.shuffle(pick, Store.RANDOM);
        List<Object> out = new ArrayList<>();
        for (Word x : pick) {
            out.add(o("id", String.valueOf(x.id), "content", x.gloss(r)));
        }
        return out;
    }

    /** The sound follows the player's accent: speech_accent "1" US, "2" UK. */
    private static Map<String, Object> question(Req r, Player me, Word w) {
        return o("id", String.valueOf(w.id), "word", w.word, "mp3", w.mp3("2".equals(me.settings.get("speech_accent")) ? "_uk" : "_us"),
                "has_song", Store.songsWith(w.word).isEmpty() ? "0" : "1", "options", options(r, w));
    }

    static Map<String, Object> progress(Req r, Player me) {
        String[] c = category(me.cat);
        Set<Integer> in = ids(me.cat);
        int known = 0;
        for (int id : in) {
            known += me.learned.containsKey(id) ? 1 : 0;
        }
        return o("cat_id", String.valueOf(me.cat), "cat_name", c[r.en() ? 2 : 1], "top_cat_id", topOf(me.cat),
                "level", String.valueOf(me.level(me.cat)), "best_level", String.valueOf(me.bestLevel),
                "lowest_level", "1", "highest_level", String.valueOf(maxLevel(me.cat)),
                "cat_message", r.t("已掌握 " + known + "/" + in.size(), known + " of " + in.size() + " learned"),
                "vocabulary", String.valueOf(me.learned.size()));
    }

    /** The next word of the player's category at the player's level, unlearned words first. */
    private static Word next(Player me) {
        List<Word> best = new ArrayList<>();
        List<Word> any = new ArrayList<>();
        int level = me.level(me.cat);
        for (int id : ids(me.cat)) {
            Word w = Store.word(id);
            if (w.id != me.question || ids(me.cat).size() == 1) {
                any.add(w);
                if (w.level == level && !me.learned.containsKey(w.id)) {
                    best.add(w);
                }
            }
        }
        List<Word> from = best.isEmpty() ? any : best;
        return from.get(Store.RANDOM.nextInt(from.size()));
    }

    private static Res index(Req r, Player me) {
        if (!r.get("cat_id").isEmpty()) {
            int c = r.num("cat_id", 0);
            if (category(c) == null || ids(c).isEmpty()) {
                return Res.error(r.t("没有这个分类", "No such category"));
            }
            me.cat = c;
        }
        if (!r.get("level").isEmpty()) {
            int l = r.num("level", 0);
            if (l < 1 || l > maxLevel(me.cat)) {
                return Res.error(r.t("没有这个等级", "No such level"));
            }
            me.level.put(me.cat, l);
            me.streak = 0;
        }
        Word w = next(me);
        if (!r.get("word_id").isEmpty()) {
            w = Store.word(r.num("word_id", 0));
            if (w == null) {
                return Res.error(r.t("没有这个单词", "No such word"));
            }
        }
        me.question = w.id;
        return Res.ok(o("user_id", me.uid(), "today_rice", String.valueOf(me.riceSince(Store.dayStart(0))),
                "max_level", String.valueOf(maxLevel(me.cat)), "server_time", Store.secs(System.currentTimeMillis()),
                "sign_result", "", "progress", progress(r, me), "question", question(r, me, w)));
    }

    private static Res answer(Req r, Player me) {
        Word w = Store.word(r.num("word_id", 0));
        if (w == null) {
            return Res.error(r.t("没有这个单词", "No such word"));
        }
        me.cat = cat(r, me);
        boolean right = r.get("option_id").equals(String.valueOf(w.id));
        int level = me.level(me.cat);
        if (right) {
            me.learned.putIfAbsent(w.id, System.currentTimeMillis());
            me.addRice(RICE_PER_ANSWER);
            if (++me.streak >= 3 && level < maxLevel(me.cat)) {
                me.level.put(me.cat, level + 1);
                me.streak = 0;
            }
            me.bestLevel = Math.max(me.bestLevel, me.level(me.cat));
        } else {
            me.wrong.add(w.id);
            me.streak = 0;
            me.level.put(me.cat, Math.max(1, level - 1));
        }
        me.question = w.id;
        Word n = next(me);
        me.question = n.id;
        return Res.ok(o("is_correct", String.valueOf(right), "today_rice", String.valueOf(me.riceSince(Store.dayStart(0))),
                "answer", w.gloss(r), "word", w.word, "server_time", Store.secs(System.currentTimeMillis()),
                "scholarship", "0", "scholarship_text", "", "progress", progress(r, me), "question", question(r, me, n)));
    }

    // ------------------------------------------------------------------ dictionary, word books, vocabulary

    private static Res paraphrase(Req r, Player me) {
        String q = r.get("word");
        if (q.isEmpty()) {
            return Res.json(400, o("message", r.t("请输入单词", "Enter a word")));
        }
        boolean chinese = q.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        Word w = null;
        for (Word x : Store.words) {
            w = w == null && (chinese ? x.zh.contains(q) : x.word.equalsIgnoreCase(q)) ? x : w;
        }
        if (w == null) {
            return Res.json(404, o("url", chinese ? "http://translate.google.cn/#auto/en/keyword" : "https://www.so.com/s?q=keyword"));
        }
        List<String> synonyms = new ArrayList<>();
        for (Word x : Store.words) {
            if (x != w && x.cat == w.cat && x.pos.equals(w.pos) && synonyms.size() < 2) {
                synonyms.add(x.word);
            }
        }
        List<Object> pinyin = new ArrayList<>();
        if (chinese) {
            pinyin.add(o("pinyin", q, "mp3", w.mp3("_us")));
        }
        List<Object> para = new ArrayList<>();
        para.add(o("part_of_speech", w.pos, "content", w.zh + "；" + w.en));
        List<Object> ex = new ArrayList<>();
        ex.add(o("example", w.example, "example_paraphrase", w.exampleZh, "example_mp3", w.mp3("_ex1"), "en", w.example, "cn", w.exampleZh));
        List<String> content = new ArrayList<>();
        content.add(chinese ? w.word : w.zh);
        return Res.ok(o("id", String.valueOf(w.id), "word", chinese ? q : w.word, "is_chinese", chinese,
                "is_new_word", me.newWords.containsKey(w.id) ? "1" : "0", "phonetic_us", w.phonetic, "phonetic_uk", w.phonetic,
                "mp3_us", w.mp3("_us"), "mp3_uk", w.mp3("_uk"), "content", content, "pinyin_list", pinyin,
                "paraphrase_lists", para, "example_lists", ex,
                "synonym", o("important", synonyms, "others", new ArrayList<>()),
                "antonym", o("important", new ArrayList<>(), "others", new ArrayList<>())));
    }

    private static Res newWord(Req r, Player me) {
        Word w = Store.word(r.num("word_id", 0));
        if (w == null) {
            return Res.error(r.t("没有这个单词", "No such word"));
        }
        me.newWords.remove(w.id);
        me.newWords.put(w.id, w.word);
        return Res.ok(o("message", r.t("已加入生词本", "Added to the new-word book")));
    }

    /** {list:[{word_id, word}], total}, 25 a page; the new-word book shows the newest first. */
    private static Map<String, Object> wordList(List<Integer> ids, int page, boolean newestFirst) {
        if (newestFirst) {
            Collections.reverse(ids);
        }
        List<Object> list = new ArrayList<>();
        for (int id : StubServer.page(ids, page, 25)) {
            list.add(o("word_id", String.valueOf(id), "word", Store.word(id).word));
        }
        return o("list", list, "total", String.valueOf(ids.size()));
    }

    private static Map<String, Object> vocabulary(Player me) {
        List<Object> curve = new ArrayList<>();
        for (int d = -1; d > -8; d--) {
            long end = Store.dayStart(d + 1);
            int n = 0;
            for (long t : me.learned.values()) {
                n += t < end ? 1 : 0;
            }
            curve.add(o("date", Store.date("yyyyMMdd", Store.dayStart(d)), "vocabulary", String.valueOf(n)));
        }
        return o("vocabulary_curve_data", curve, "total", String.valueOf(me.learned.size()));
    }

    // ------------------------------------------------------------------ wrong-answer notebook

    private static Map<String, Object> notebookQuestion(Req r, Player me, Word w) {
        List<Integer> ids = new ArrayList<>(me.wrong);
        int i = ids.indexOf(w.id);
        return o("word_id", String.valueOf(w.id), "word", w.word, "mp3", w.mp3(""), "answer", w.gloss(r),
                "first_question", String.valueOf(i == 0), "last_question", String.valueOf(i == ids.size() - 1),
                "option_list", options(r, w));
    }

    private static Res redo(Req r, Player me) {
        Word w = Store.word(r.num("word_id", 0));
        if (w == null || !me.wrong.contains(w.id)) {
            return Res.error(r.t("错题本中没有这个词", "Not in the notebook"));
        }
        return Res.ok(o("user_wrong_question_num", String.valueOf(me.wrong.size()),
                "is_auto_remove_wrong_question", me.settings.get("auto_remove_wrong_question"), "event_text", "", "rice", "0",
                "question_info", notebookQuestion(r, me, w)));
    }

    private static Res notebookAnswer(Req r, Player me) {
        Word w = Store.word(r.num("word_id", 0));
        if (w == null || !me.wrong.contains(w.id)) {
            return Res.error(r.t("错题本中没有这个词", "Not in the notebook"));
        }
        boolean right = r.get("option_id").equals(String.valueOf(w.id));
        List<Integer> ids = new ArrayList<>(me.wrong);
        int i = ids.indexOf(w.id);
        Word next = i + 1 < ids.size() ? Store.word(ids.get(i + 1)) : null;
        if (right) {
            me.learned.putIfAbsent(w.id, System.currentTimeMillis());
            if ("1".equals(me.settings.get("auto_remove_wrong_question"))) {
                me.wrong.remove(w.id);
            }
        }
        Map<String, Object> nq = next == null ? null : notebookQuestion(r, me, next);
        return Res.ok(o("is_correct", String.valueOf(right), "word", w.word, "answer_content", w.gloss(r), "rice", "0",
                "scholarship", "0", "scholarship_text", "", "last_question", String.valueOf(next == null), "event_text", "",
                "new_question_info", nq, "user_word_progress", progress(r, me),
                "user_word_info", o("rice", String.valueOf(me.riceSince(0)), "today_rice",
                        String.valueOf(me.riceSince(Store.dayStart(0))), "vocabulary", String.valueOf(me.learned.size()))));
    }

    // ------------------------------------------------------------------ ranking and rewards

    /** Players ordered by the rice they earned since the start of the period; guests only once they earned some. */
    static List<Player> ranking(long from) {
        List<Player> out = new ArrayList<>();
        for (Player p : Store.players()) {
            if (!p.tourist || p.riceSince(from) > 0) {
                out.add(p);
            }
        }
        out.sort(Comparator.comparingInt((Player p) -> -p.riceSince(from)).thenComparingInt(p -> p.tourist ? 1 : 0)
                .thenComparingInt(p -> p.id));
        return out;
    }

    private static Res rank(Req r, Player me) {
        String type = r.get("type").isEmpty() ? "all" : r.get("type");
        long from = Store.periodStart(type);
        List<Player> all = ranking(from);
        List<Object> list = new ArrayList<>();
        for (Player p : StubServer.page(all, r.num("page", 1), 25)) {
            list.add(o("user_id", p.uid(), "nickname", p.name(), "avatar", p.avatarUrl(),
                    "total", String.valueOf(p.riceSince(from)), "best_level", String.valueOf(p.bestLevel)));
        }
        // A viewer who is not ranked (a guest without rice in the period) gets no user_rank.
        Object mine = !all.contains(me) ? null : o("rank", all.indexOf(me) + 1, "rice", String.valueOf(me.riceSince(from)),
                "best_level", String.valueOf(me.bestLevel));
        return Res.ok(o("user_rank", mine, "rank_list", o("list", list)));
    }

    private static Res userCount(Req r, Player me) {
        Player p = r.get("user_id").isEmpty() ? me : Store.byUid(r.get("user_id"));
        if (p == null) {
            p = new Player();
        }
        long month = Store.periodStart("month");
        long today = Store.dayStart(0);
        int total = p.riceSince(0);
        int subs = 0;
        int opened = 0;
        for (String[][] top : CATEGORIES) {
            for (int i = 1; i < top.length; i++) {
                if (!top[i][0].equals("-2")) {
                    subs++;
                    Set<Integer> in = ids(Integer.parseInt(top[i][0]));
                    opened += p.learned.keySet().stream().anyMatch(in::contains) ? 1 : 0;
                }
            }
        }
        Set<Integer> cat = ids(p.cat);
        long known = p.learned.keySet().stream().filter(cat::contains).count();
        return Res.ok(o("user_word_info", o("rice", String.valueOf(total), "today_rice", String.valueOf(p.riceSince(today)),
                        "month_rice", String.valueOf(p.riceSince(month)), "month_rank", String.valueOf(ranking(month).indexOf(p) + 1),
                        "bag_rice", String.valueOf(total)),
                "count", o("total_rice", String.valueOf(total), "class_num", String.valueOf(opened),
                        "opened_class_num", String.valueOf(subs), "class_now_rice_num", String.valueOf(known * RICE_PER_ANSWER),
                        "class_percent", (cat.isEmpty() ? 0 : known * 100 / cat.size()) + "%",
                        "total_rice_w", String.format("%.2f", total / 10000.0),
                        "yesterday_rice", String.valueOf(p.riceBetween(Store.dayStart(-1), today))),
                "rice", "0", "event_text", ""));
    }

    /** Usage events: the first of each kind a day gives a logged-in user 5 grains of rice. */
    private static Res reward(Req r, Player me) {
        String action = r.get("action");
        String today = Store.date("yyyyMMdd", System.currentTimeMillis());
        if (me.tourist || action.isEmpty() || today.equals(me.events.get(action))) {
            return Res.ok(o("rice", "0", "message", ""));
        }
        me.events.put(action, today);
        me.addRice(5);
        return Res.ok(o("rice", "5", "message", r.t("今日首次「" + action + "」，奖励5粒大米", "First " + action + " today: 5 grains of rice")));
    }
}
