/*
 * Walks the quiz screen's side features under Robolectric: dictionary lookups and the new-word
 * book, the vocabulary chart, tips, the web page screen, settings and the language switch.
 * startMain builds the launcher, takes the main screen it starts, and waits for the tourist id and
 * the quiz's delayed setup. Screens that a click starts are picked off Robolectric's
 * started-activity queue with take and built by the test. Results go back to MainActivity by hand
 * through receiveResult. Top-bar icons are found by their drawable, and update dialogs through the
 * window manager's views.
 */
package com.weltavia.wheat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.albetia.utils.tools.ActivityUtils;
import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.SettingActivity;
import com.weltavia.wheat.activity.TipsActivity;
import com.weltavia.wheat.activity.VocabularyActivity;
import com.weltavia.wheat.activity.WebviewActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.model.DictionaryNewIconModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the quiz screen: the dictionary and the new-word book, vocabulary growth,
 * tips, settings and the zh/en switch.
 */
public class DictJobsTest extends JobTest {

    private Application app;

    @Before
    public void forgetOldScreens() {
        // ActivityUtils is a process-wide list that outlives a test's activities.
        ActivityUtils.getInstance().getAliveActivity().clear();
        app = RuntimeEnvironment.getApplication();
    }

    /** The guest start from the launcher (as StartTest) into the quiz tab. */
    private MainActivity startMain() {
        // The permission is granted before the launcher is built, so the launcher finds it already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LoaddingActivity.class).setup();
        // started only peeks, so the intent is still queued for getNextStartedActivity on the next
        // line.
        idleUntil("main screen", () -> started(MainActivity.class) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // An empty tourist id means the guest start has not finished yet.
        idleUntil("tourist id", () -> !UserInfoUtils.getTOURIST_ID(app).isEmpty());
        // The quiz sets up its dictionary list a second after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main;
    }

    private Intent started(Class<?> cls) {
        Intent next = shadowOf(app).peekNextStartedActivity();
        // The next queued intent is returned only if it is for cls, and null otherwise, also when
        // nothing is queued. Other screens are never skipped or removed.
        return next != null && cls.getName().equals(next.getComponent().getClassName()) ? next : null;
    }

    /** Waits for the next started screen of this class and takes it off the list. */
    private Intent take(Class<?> cls) {
        idleUntil(cls.getSimpleName(), () -> started(cls) != null);
        // Removing the intent lets the next take or started see the screen queued after it.
        return shadowOf(app).getNextStartedActivity();
    }

    private static View quiz(MainActivity main) {
        // Searches the attached fragments for the quiz tab; if there is none, the AssertionError
        // stops the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnswerFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no quiz tab");
    }

    /** The top-bar icon of the quiz that shows this image. */
    private static View icon(MainActivity main, int image) {
        // Collects the whole window's view tree, then returns the first ImageView whose drawable
        // was created from the given resource. The icons are told apart by image.
        List<View> all = new ArrayList<>();
        collect(main.getWindow().getDecorView(), all);
        for (View v : all) {
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == image) {
                return v;
            }
        }
        throw new AssertionError("no icon " + image);
    }

    private static void collect(View v, List<View> out) {
        // Pre-order: each view is added before its children, so icon meets the earlier views in
        // the tree first.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private DictionaryActivity search(MainActivity main, String word) {
        View quiz = quiz(main);
        ((EditText) quiz.findViewById(R.id.edit_search_content)).setText(word);
        quiz.findViewById(R.id.iamge_search_notebook).performClick();
        Intent intent = take(DictionaryActivity.class);
        // The started intent must carry the typed word as "word" before the dictionary screen is
        // built from it.
        assertEquals(word, intent.getStringExtra("word"));
        return Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ dictionary

    @Test
    public void lookUpAWordAndAddItToTheNewWordBook() {
        DictionaryActivity dic = search(startMain(), "apple");
        // The translation list filling is the sign that the lookup has answered.
        idleUntil("meaning", () -> ((ListView) dic.findViewById(R.id.lv_translate_list)).getCount() > 0);
        assertEquals("apple", text(dic, R.id.tv_the_word));
        // One example sentence is expected for "apple".
        assertEquals(1, ((ListView) dic.findViewById(R.id.lv_example_list)).getCount());
        // add_new on the button means the word is not yet in the book.
        assertEquals(dic.getString(R.string.add_new), text(dic, R.id.add_text));

        dic.findViewById(R.id.addreview).performClick();
        idleUntil("added", () -> dic.getString(R.string.had_add).equals(text(dic, R.id.add_text)));
        // Page 1 of the review list must now hold the word as a quoted JSON string.
        assertTrue(AnswerDataManager.getReviewList(app, "1").getResult().contains("\"apple\""));
    }

    @Test
    public void longPressOnAnExampleWithNothingSelectedLooksNothingUp() {
        DictionaryActivity dic = search(startMain(), "apple");
        ListView examples = dic.findViewById(R.id.lv_example_list);
        idleUntil("examples", () -> examples.getCount() > 0);
        // The row is made straight from the adapter, so no layout pass is needed. performLongClick
        // returns true when a listener handled the press.
        View row = examples.getAdapter().getView(0, null, examples);
        assertTrue(row.findViewById(R.id.tv_example_en).performLongClick());
        // With no text selected, the long press starts no new lookup and the screen stays on
        // "apple".
        assertEquals("apple", text(dic, R.id.tv_the_word));
    }

    @Test
    public void aPickedDictionaryThatASyncDropsLeavesTheSearchWorking() {
        MainActivity main = startMain();
        quiz(main).findViewById(R.id.ll_dic_choose).performClick();
        // The dictionary list is read from the popup that Robolectric recorded as the latest
        // shown.
        ListView dics = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_choose_dic);
        // The list fills after the popup shows, so its position is waited for; position returns -1
        // until then.
        idleUntil("Oxford listed", () -> position(dics, "Oxford") >= 0);
        int oxford = position(dics, "Oxford");
        // A null view is passed to the click; only the position and id reach the listener.
        dics.performItemClick(null, oxford, oxford);
        // the server's list changes and Oxford is gone from it
        UserInfoUtils.saveCacheDictionaryInfo(app, "{\"server_time\":\"2\",\"zh_cn\":[],\"en_us\":[{\"name\":\"Dictionary.com\","
                + "\"icon\":\"http://images.example/freerice/app/dictionary.png\",\"url\":\"http://www.dictionary.com/browse/keyword\"}]}");
        // The broadcast reports that the cached dictionary list changed. The idle lets its
        // receiver run on the main looper before the next search.
        app.sendBroadcast(new Intent("BROADCAST_ACTION_SYNC_INFO_DICTIONARY"));
        shadowOf(Looper.getMainLooper()).idle();
        // The search must still reach a meaning after the picked dictionary has dropped out of the
        // list.
        DictionaryActivity dic = search(main, "apple");
        idleUntil("meaning", () -> ((ListView) dic.findViewById(R.id.lv_translate_list)).getCount() > 0);
    }

    private static int position(ListView list, String name) {
        // The loop also stops when the adapter is null, so this can be called before the list is
        // filled and then gives -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((DictionaryNewIconModel) list.getAdapter().getItem(i)).name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aWordInTheBookCannotBeAddedTwice() {
        MainActivity main = startMain();
        DictionaryActivity first = search(main, "water");
        idleUntil("meaning", () -> ((ListView) first.findViewById(R.id.lv_translate_list)).getCount() > 0);
        first.findViewById(R.id.addreview).performClick();
        idleUntil("added", () -> first.getString(R.string.had_add).equals(text(first, R.id.add_text)));

        DictionaryActivity again = search(main, "water");
        idleUntil("meaning", () -> ((ListView) again.findViewById(R.id.lv_translate_list)).getCount() > 0);
        // The second lookup of the same word already shows had_add.
        assertEquals(again.getString(R.string.had_add), text(again, R.id.add_text));
        // Toasts are reset first, so a null latest toast proves the second add click showed none.
        ShadowToast.reset();
        again.findViewById(R.id.addreview).performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void longPressOnTheQuizWordLooksItUp() {
        MainActivity main = startMain();
        TextView word = quiz(main).findViewById(R.id.tv_answer_word);
        // The question text loads after startMain returns, so an empty word means it has not
        // loaded yet.
        idleUntil("question", () -> word.getText().length() > 0);
        word.performLongClick();
        // The long press starts the dictionary with the quiz word as its "word" extra.
        assertEquals(word.getText().toString(), take(DictionaryActivity.class).getStringExtra("word"));
    }

    @Test
    public void aChineseWordShowsTheChinesePage() {
        DictionaryActivity dic = search(startMain(), "苹果");
        idleUntil("meaning", () -> dic.findViewById(R.id.chinese).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dic.findViewById(R.id.english).getVisibility());
        // The first child of chinese_mean_ll holds the first translation, which must be "apple".
        assertEquals("apple", ((TextView) ((ViewGroup) dic.findViewById(R.id.chinese_mean_ll)).getChildAt(0)
                .findViewById(R.id.chinese_translate)).getText().toString());
    }

    @Test
    public void aWordTheDictionaryLacksOpensTheWebDictionary() {
        // A word the dictionary has no entry for loads a web page instead, with the word as the q
        // parameter at the end of the URL.
        DictionaryActivity dic = search(startMain(), "zzyzx");
        WebView web = dic.findViewById(R.id.wv_word_detail);
        idleUntil("web page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("q=zzyzx"));
        // the page finishes loading: the loading screen gives way to it
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        // A short idle lets whatever the page-finished callback posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(web.isShown());
        // Neither add button shows over the web result.
        assertFalse(dic.findViewById(R.id.addreview).isShown());
        assertFalse(dic.findViewById(R.id.addreview_chinese).isShown());
    }

    @Test
    public void anEmptySearchBoxAsksForAWord() {
        MainActivity main = startMain();
        View quiz = quiz(main);
        ((EditText) quiz.findViewById(R.id.edit_search_content)).setText("   ");
        quiz.findViewById(R.id.iamge_search_notebook).performClick();
        assertEquals(main.getString(R.string.pk_input_word_to_inquiry), ShadowToast.getTextOfLatestToast());
        assertNull(started(DictionaryActivity.class));
    }

    // ------------------------------------------------------------------ vocabulary

    @Test
    public void seeTheVocabularyChartAndClearIt() {
        MainActivity main = startMain();
        // A right answer, as the quiz sends it, so there is something to clear.
        ParseModel q = AnswerDataManager.getDefaultQuestion(app);
        // The question id is cut from the raw JSON with a regex. (?s) lets .* cross line breaks,
        // and the whole body is replaced by the digits captured after the last "question":{"id":";
        // for ..."question":{"id":"42",... this gives "42".
        String id = q.getResult().replaceAll("(?s).*\"question\":\\{\"id\":\"(\\d+)\".*", "$1");
        // The id is sent as both word and option, the option that answers correctly; "215" is the
        // category id sent.
        AnswerDataManager.answerQuestion(app, "215", id, id);
        assertTrue(AnswerDataManager.getDicWord(app).getResult().contains("\"total\":\"1\""));

        TextView counter = quiz(main).getRootView().findViewById(R.id.tv_vocublary_number);
        ((View) counter.getParent()).performClick();
        Intent open = take(VocabularyActivity.class);
        VocabularyActivity voc = Robolectric.buildActivity(VocabularyActivity.class, open).setup().get();
        idleUntil("chart", () -> text(voc, R.id.tv_vocabulary_mynumber).length() > 0);
        // The chart screen shows the same number the quiz counter shows.
        assertEquals(counter.getText().toString(), text(voc, R.id.tv_vocabulary_mynumber));
        // The chart's private data field is read by reflection, and eight points are expected.
        assertEquals(8, ((List<?>) ReflectionHelpers.getField(voc.findViewById(R.id.chartview), "data")).size());

        voc.findViewById(R.id.tv_clear_vocabulary).performClick();
        idleUntil("cleared", voc::isFinishing);
        // Clearing finishes the chart screen with RESULT_OK. Robolectric does not pass the result
        // back, so the test hands it to MainActivity, and the counter then reads "0".
        assertEquals(Activity.RESULT_OK, shadowOf(voc).getResultCode());
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        assertEquals("0", counter.getText().toString());
        assertTrue(AnswerDataManager.getDicWord(app).getResult().contains("\"total\":\"0\""));
    }

    // ------------------------------------------------------------------ tips

    @Test
    public void readATip() {
        MainActivity main = startMain();
        // the built-in tips stand until the server's three replace them
        idleUntil("tips", () -> UserInfoUtils.getCacheTipsItemInfo(app).size() == 3);
        // The tips icon is found by its drawable, since icon matches by image.
        icon(main, R.mipmap.icontips).performClick();
        TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, take(TipsActivity.class)).setup().get();
        ListView list = tips.findViewById(R.id.lv_list);
        assertEquals(3, list.getCount());

        // Tapping the second tip, position 1, loads its page with id=2 in the URL and hides the
        // list.
        shadowOf(list).performItemClick(1);
        WebView web = tips.findViewById(R.id.wv_urlshow);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://wheat.example/Webapp/tips/detail?id=2"));
        assertEquals(View.GONE, list.getVisibility());
        // Back first returns from the page to the list, and the screen stays open.
        tips.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(tips.isFinishing());
    }

    @Test
    public void theWebPageLoadsOnlyWebAddresses() {
        Intent file = new Intent(app, WebviewActivity.class).putExtra("content_url", "file:///data/data/com.weltavia.wheat/shared_prefs/x.xml");
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, file).setup().get();
        WebView web = page.findViewById(R.id.wv_newsurlshow);
        // A file: URL in content_url is not loaded at all, and file access is off in the WebView
        // settings.
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertFalse(web.getSettings().getAllowFileAccess());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // shouldOverrideUrlLoading returns true for both URLs. The javascript: URL loads nothing,
        // while the https one is loaded by the client itself.
        assertTrue(client.shouldOverrideUrlLoading(web, "javascript:alert(1)"));
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://wheat.example/Webapp/tips?lang=en-us"));
        assertEquals("https://wheat.example/Webapp/tips?lang=en-us", shadowOf(web).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ settings

    private SettingActivity openSettings(MainActivity main) {
        icon(main, R.mipmap.icon_setting).performClick();
        return Robolectric.buildActivity(SettingActivity.class, take(SettingActivity.class)).setup().get();
    }

    private static void tap(Activity a, int switchId, int buttonId) {
        // Each switch holds radio buttons with shared ids such as valid_rb and invalid_rb, so the
        // button is found inside the given switch.
        a.findViewById(switchId).findViewById(buttonId).performClick();
    }

    @Test
    public void changeEachSetting() {
        MainActivity main = startMain();
        SettingActivity set = openSettings(main);

        tap(set, R.id.auto_speak_btn, R.id.first_rb);
        // The default passed in is the opposite of the value waited for, false here and true for
        // "category off", so a wait ends only once the tap is saved.
        idleUntil("auto-play", () -> UserInfoUtils.getUserBooleanInfo(app, "auto_play_voice", false));
        tap(set, R.id.def_speak_btn, R.id.valid_rb);
        idleUntil("accent", () -> UserInfoUtils.getUserBooleanInfo(app, "check_speack", false));
        tap(set, R.id.auto_category_btn, R.id.valid_rb);
        idleUntil("category", () -> UserInfoUtils.getUserBooleanInfo(app, "check_chtegory", false));
        tap(set, R.id.auto_today_btn, R.id.valid_rb);
        idleUntil("today", () -> UserInfoUtils.getUserBooleanInfo(app, "check_today", false));
        tap(set, R.id.auto_category_btn, R.id.invalid_rb);
        idleUntil("category off", () -> !UserInfoUtils.getUserBooleanInfo(app, "check_chtegory", true));

        // Back on the quiz: today's rice shows, the category name does not.
        Intent open = shadowOf(main).peekNextStartedActivityForResult().intent;
        set.finish();
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
        // With today on, the rice hint is VISIBLE; with category off, the category name is
        // INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, quiz(main).findViewById(R.id.tv_answer_hint).getVisibility());
        assertEquals(View.INVISIBLE, quiz(main).findViewById(R.id.answer_category_tv).getVisibility());
    }

    @Test
    public void clearTheCacheCheckTheVersionAndReadAbout() throws Exception {
        MainActivity main = startMain();
        // The main screen's own update check (a second after it opens) shows its dialog first.
        idleUntil("automatic update check", () -> updateDialogs(main).size() == 1);
        // The image cache holds just this file (earlier tests of the run may have left images there).
        File cached = new File(ConstantParam.IMAGE_SAVE_CACHE, "cached.png");
        cached.getParentFile().mkdirs();
        // The folder is emptied so the size shown is this file's alone: 8 * 1024 bytes show as a
        // text starting with "8.00".
        for (File old : cached.getParentFile().listFiles()) {
            old.delete();
        }
        Files.write(cached.toPath(), new byte[8 * 1024]);
        SettingActivity set = openSettings(main);
        idleUntil("cache size", () -> text(set, R.id.memory_size).startsWith("8.00"));
        set.findViewById(R.id.clear_memory_ll).performClick();
        idleUntil("cache cleared", () -> set.getString(R.string.size_zero).equals(text(set, R.id.memory_size)));
        // Clearing deletes the file itself, not only the shown size.
        assertFalse(cached.exists());

        set.findViewById(R.id.check_version_ll).performClick();
        // Two update dialogs now show: the automatic one from startMain and the one this click
        // opened.
        idleUntil("update dialog", () -> updateDialogs(set).size() == 2);
        // Index 1 is taken as the dialog this click opened.
        View dialog = updateDialogs(set).get(1);
        assertTrue(((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString().contains("Daily sign-in rewards"));
        dialog.findViewById(R.id.tv_update_cancel).performClick();
        // Cancel closes only that dialog, leaving the automatic one.
        assertEquals(1, updateDialogs(set).size());

        set.findViewById(R.id.about_ll).performClick();
        // About opens the web page screen at the about URL for the current language.
        assertEquals("http://www.maker.example/about?lang=en-us", take(WebviewActivity.class).getStringExtra("content_url"));
    }

    /** The update dialogs on screen (the window manager's views are one list for all screens). */
    private static List<View> updateDialogs(Activity a) {
        ShadowWindowManagerImpl wm = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
        List<View> out = new ArrayList<>();
        // Any window view that holds tv_update_content counts as an update dialog, in the order
        // the window manager lists them.
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.tv_update_content) != null) {
                out.add(v);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ language

    @Test
    public void switchTheLanguageFromTheQuiz() {
        MainActivity main = startMain();
        assertEquals("Quiz", text(main, R.id.rb_main_answer));
        // Tapping icon_en queues a new MainActivity, finishes this one and stores "2" under
        // "language"; the rebuilt screen's labels are Chinese.
        icon(main, R.mipmap.icon_en).performClick();
        Intent again = take(MainActivity.class);
        assertTrue(main.isFinishing());
        assertEquals("2", UserInfoUtils.getUserInfo(app, "language"));
        MainActivity zh = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals("答题", text(zh, R.id.rb_main_answer));

        icon(zh, R.mipmap.icon_zh).performClick();
        // The icon_zh icon switches back the same way, and the next MainActivity shows English
        // labels again.
        MainActivity en = Robolectric.buildActivity(MainActivity.class, take(MainActivity.class)).setup().get();
        assertEquals("Quiz", text(en, R.id.rb_main_answer));
    }

    @Test
    public void switchTheLanguageFromSettings() {
        SettingActivity set = openSettings(startMain());
        // The system language is English, so English is the first button and Chinese the second.
        tap(set, R.id.language_radiobutton, R.id.invalid_rb);
        MainActivity zh = Robolectric.buildActivity(MainActivity.class, take(MainActivity.class)).setup().get();
        assertEquals("答题", text(zh, R.id.rb_main_answer));
        // Later screens keep the chosen language.
        DictionaryActivity dic = search(zh, "apple");
        // A screen built after the switch reads its strings in Chinese too.
        assertEquals("已加入", dic.getString(R.string.had_add));
    }
}
