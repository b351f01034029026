/*
 * Drives the music screens end to end under Robolectric, starting each screen from the intent the
 * app itself started and then typing and clicking as a user would. Each test polls with idleUntil
 * until the server's replies reach the views. The setup replaces the media layer with shadows:
 * every track lasts SONG_MS and the microphone yields a steady tone, so recording, mixing and
 * lyric scrolling run without hardware. Helpers turn started intents into built activities, read
 * list rows by binding adapter views afresh, and seed a local recording in the recorder's folder
 * and preferences. Some tests call MusicDataManager directly on the test thread to create or check
 * server records around the UI steps.
 */
package com.weltavia.wheat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.LocalPlayerActivity;
import com.weltavia.wheat.activity.LoginActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.PreRecordActivity;
import com.weltavia.wheat.activity.RecordCommentActivity;
import com.weltavia.wheat.activity.RecordSearchActivity;
import com.weltavia.wheat.activity.SaveMusicActivity;
import com.weltavia.wheat.activity.SingerSongActivity;
import com.weltavia.wheat.activity.SongAnswerJumpActivity;
import com.weltavia.wheat.activity.SongAnswerJumpMoreActivity;
import com.weltavia.wheat.activity.SongInfoActivity;
import com.weltavia.wheat.activity.SongRecordActivity;
import com.weltavia.wheat.data.MusicDataManager;
import com.weltavia.wheat.fragment.MusicSubLocalFragment;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.RecordInfo;
import com.weltavia.wheat.music.utils.MusicSp;
import com.weltavia.wheat.music.view.impl.DefaultLrcBuilder;
import com.weltavia.wheat.music.view.impl.LrcRow;
import com.weltavia.wheat.music.view.impl.LrcView;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The music tab: songs, recording and recordings. */
public class MusicJobsTest extends JobTest {

    /** The stand-in's songs (stubs/server/data/songs.txt) are four seconds long. */
    private static final int SONG_MS = 4000;

    /**
     * The Robolectric application, set before each test; the helpers read started intents and
     * login state from it.
     */
    private Application app;

    @Before
    public void setUpMedia() {
        app = RuntimeEnvironment.getApplication();
        // Grants the runtime permissions up front, so the app's permission checks pass and no
        // prompt stops the recording and storage flows.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The media shadows: every source plays for a song's length, and the microphone gives a
        // 440 Hz tone at the pace a real one would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        // The provider above gives every data source SONG_MS of duration and no preparation delay.
        // The source set here answers every AudioRecord read in the test.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Running sample index, kept across reads so the sine continues from one buffer to the
            // next without a phase jump.
            long n;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++) {
                    // Sample n of a 440 Hz sine at 44100 samples per second, with amplitude 8000,
                    // well inside the short range of ±32767.
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n++ / 44100));
                }
                try {
                    // Sleeps as long as the buffer would take to fill live: 4410 shorts gives
                    // 4410*1000/44100 = 100 ms. The floor of 1 ms means tiny reads still yield the
                    // thread.
                    Thread.sleep(Math.max(1, sizeInShorts * 1000L / 44100));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so a recording thread that is being stopped
                    // still sees it.
                    Thread.currentThread().interrupt();
                }
                // Always reports the full request as read, so the recorder never gets a short or
                // failed read.
                return sizeInShorts;
            }
        });
    }

    @After
    public void tearDownMedia() {
        // The source is held statically by the shadow, so it is cleared here to keep it from
        // feeding later tests.
        ShadowAudioRecord.clearSource();
    }

    // ------------------------------------------------------------------ helpers

    /** Guest start from the launcher into MainActivity, then the music tab. */
    private MainActivity openMusicTab() {
        // Setting up the launcher runs its start logic, which starts MainActivity. That intent is
        // taken and built, so MainActivity gets the same extras the app sends.
        Robolectric.buildActivity(LoaddingActivity.class).setup();
        Intent next = waitForStart(MainActivity.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A guest needs either a login or a tourist id before the music lists load. The id comes
        // back from the server on another thread, so this polls.
        idleUntil("tourist id", () -> UserInfoUtils.isLogin(app) || !UserInfoUtils.getTOURIST_ID(app).isEmpty());
        // Switches the main screen to the music tab; the idle lets the tab's fragment attach.
        main.findViewById(R.id.rb_main_music).performClick();
        idle();
        return main;
    }

    private static void idle() {
        // Runs every task due now on the main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles until the next started activity is of the given class, and takes it. */
    private Intent waitForStart(Class<? extends Activity> cls) {
        // Intents of other classes that are queued ahead are discarded, one per poll, so they
        // cannot block the wait. The matching intent is only peeked here and is taken once the
        // loop ends.
        idleUntil("start of " + cls.getSimpleName(), () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !cls.getName().equals(next.getComponent().getClassName())) {
                shadowOf(app).getNextStartedActivity();
                return false;
            }
            return next != null;
        });
        // Removes and returns the matching intent, so the next waitForStart sees only later
        // starts.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Logs in through the app's own login screen, opened as the music screens open it (close=false). */
    private void logIn(String phone) {
        Intent i = new Intent(app, LoginActivity.class);
        i.putExtra("close", false);
        logInOn(Robolectric.buildActivity(LoginActivity.class, i).setup().get(), phone);
    }

    private void logInOn(LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.et_login_tel)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_psw)).setText("secret123");
        // The sure button sends the typed phone and password, and the login screen finishes itself
        // on success. The wait watches for that finish, so a failed login stays open and ends in a
        // timeout.
        login.findViewById(R.id.tv_login_sure).performClick();
        idleUntil("login", login::isFinishing);
        // Confirms the login was stored, not just that the screen closed.
        assertTrue(UserInfoUtils.isLogin(app));
    }

    /** The texts of every visible TextView under the view. */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only the TextView's own visibility is checked, so a visible TextView inside a hidden
        // parent still counts. EditTexts and Buttons count too, since they are TextViews.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        // Walks the tree depth first, so the texts come in view tree order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** A list's row at an adapter position (headers counted), bound afresh. */
    private static View row(AdapterView<?> lv, int position) {
        // Passing null as the convert view makes the adapter inflate and bind a new row, so the
        // test reads current data even for rows that are not on screen.
        return ((ListAdapter) lv.getAdapter()).getView(position, null, lv);
    }

    /** The texts of all data rows of a list. */
    private static List<String> rowTexts(AdapterView<?> lv) {
        List<String> out = new ArrayList<>();
        ListAdapter a = (ListAdapter) lv.getAdapter();
        // A null adapter, as before a list is first filled, gives an empty list instead of a
        // failure.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Skips the header and footer rows that a wrapping adapter adds, so only data rows are
            // read.
            if (a.getItemViewType(i) != AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                out.addAll(texts(row(lv, i)));
            }
        }
        return out;
    }

    private static ListView listIn(View root, int id) {
        View v = root.findViewById(id);
        // Layouts use either a plain ListView or a pull-to-refresh wrapper under the same id, and
        // the wrapper's inner ListView holds the adapter. Any other view type fails with a
        // ClassCastException.
        return v instanceof ListView ? (ListView) v : ((PullToRefreshListView) v).getRefreshableView();
    }

    /** Clicks the confirm button of the dialog on screen. */
    private static void confirmDialog() {
        // Takes the most recently shown dialog. If that dialog has no tv_dialog_sure button,
        // findViewById returns null and the click throws.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", d);
        d.findViewById(R.id.tv_dialog_sure).performClick();
        idle();
    }

    /** Waits until the AsyncTasks started so far have run and their results reached the screen. */
    private static void afterBackgroundTasks() {
        java.util.concurrent.atomic.AtomicBoolean passed = new java.util.concurrent.atomic.AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were submitted. This marker
        // therefore runs only after every AsyncTask queued before it has finished its background
        // work.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(() -> passed.set(true));
        idleUntil("background tasks", passed::get);
        // The finished tasks post their results to the main looper, and this last idle delivers
        // them to the views.
        idle();
    }

    private static String toast() {
        // Text of the last toast shown in this test, or null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Puts a finished local recording of "Little Star" where the recorder saves them. */
    private File localRecording() throws Exception {
        // Uses the name the save flow gives a recording, the song name plus .mp3, in the folder
        // the local page lists.
        File f = new File(MusicSubLocalFragment.STORAGE, "Little Star.mp3");
        f.getParentFile().mkdirs();
        // A real mp3 from the server's data, so the player and the upload get a valid file.
        Files.copy(new File("stubs/server/data/songs/1.mp3").toPath(), f.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        RecordInfo rf = new RecordInfo();
        rf.durationTime = 3600;
        rf.songId = "1";
        rf.lyric = new String(Files.readAllBytes(new File("stubs/server/data/songs/1.lrc").toPath()), "UTF-8");
        rf.thumb = "http://images.example/ktv/song1.png";
        // Stores the details as JSON under the song name, the same key the save flow writes, so
        // the file carries what a saved recording would.
        MusicSp.setStringSp(app, "Little Star", new Gson().toJson(rf));
        return f;
    }

    /** Whether the file starts with an ID3 tag or an MPEG audio frame. */
    private static boolean isMp3(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        // Requires more than 100 bytes, plus either the ID3 header bytes or an MPEG frame sync.
        // Frame sync means the eleven high bits are all set: 0xff in the first byte and the top
        // three bits of the second.
        return b.length > 100 && ((b[0] == 'I' && b[1] == 'D' && b[2] == '3') || ((b[0] & 0xff) == 0xff && (b[1] & 0xe0) == 0xe0));
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void browseHotNewAndRecommendedSongs() {
        MainActivity main = openMusicTab();
        ViewGroup pager = main.findViewById(R.id.vp_sub_sub_class);
        // The hot page shows first, and its rows fill once the song list arrives.
        idleUntil("hot songs", () -> rowTexts(listIn(pager, R.id.list_view)).contains("Little Star"));
        // new page: the newest song first
        main.findViewById(R.id.rb_music_class_sub_sub_new).performClick();
        // The pager holds several pages as children, so every child's list is checked rather than
        // a fixed one. The wait ends when a list's first row is the newest song.
        idleUntil("new songs", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                List<String> t = rowTexts(listIn(pager.getChildAt(i), R.id.list_view));
                if (!t.isEmpty() && t.get(0).equals("Morning Light")) {
                    return true;
                }
            }
            return false;
        });
        // Opens the recommended page; only that the switch runs is checked.
        main.findViewById(R.id.rb_music_class_sub_sub_guest).performClick();
        idle();
        // a row opens the song's page; its "sing" button the recorder
        ListView hot = listIn(pager, R.id.list_view);
        // Position 1 counts any header rows, the same numbering row() uses.
        hot.performItemClick(null, 1, 1);
        assertNotNull(waitForStart(SongInfoActivity.class).getStringExtra("song_id"));
        // The sing button is clicked on a freshly bound row, and its click starts the recorder
        // with the song's name.
        row(hot, 1).findViewById(R.id.tv_start_song).performClick();
        assertNotNull(waitForStart(SongRecordActivity.class).getStringExtra("song_name"));
    }

    @Test
    public void singersByGroupListTheirSongs() {
        MainActivity main = openMusicTab();
        // the groups load in the background; the female button works once they are there
        idleUntil("singer list", () -> {
            main.findViewById(R.id.iv_music_class_sub_female).performClick();
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(SingerListActivity.class.getName());
        });
        SingerListActivity singers = Robolectric.buildActivity(SingerListActivity.class, waitForStart(SingerListActivity.class)).setup().get();
        ListView lv = singers.findViewById(R.id.listview);
        idleUntil("female singers", () -> rowTexts(lv).contains("Anna Lee"));
        // Only singers of the chosen group are listed, so a singer from the other group must be
        // absent.
        assertFalse(rowTexts(lv).contains("Tom Green"));
        lv.performItemClick(null, 1, 1);
        Intent songsIntent = waitForStart(SingerSongActivity.class);
        // The singer's name travels in the intent and becomes the screen title checked below.
        assertEquals("Anna Lee", songsIntent.getStringExtra("singer"));
        SingerSongActivity songs = Robolectric.buildActivity(SingerSongActivity.class, songsIntent).setup().get();
        ListView sl = listIn(songs.getWindow().getDecorView(), R.id.list_view);
        idleUntil("her songs", () -> rowTexts(sl).contains("Little Star"));
        // The song rows show the singer's name as well as the title.
        assertTrue(rowTexts(sl).contains("Anna Lee"));
        assertEquals("Anna Lee", ((TextView) songs.findViewById(R.id.tv_base_top_title)).getText().toString());
        row(sl, 1).findViewById(R.id.tv_start_song).performClick();
        assertEquals("Little Star", waitForStart(SongRecordActivity.class).getStringExtra("song_name"));
    }

    @Test
    public void categoriesListTheirSongs() {
        MainActivity main = openMusicTab();
        main.findViewById(R.id.iv_music_class_sub_class).performClick();
        MusicClassifyActivity cats = Robolectric.buildActivity(MusicClassifyActivity.class, waitForStart(MusicClassifyActivity.class)).setup().get();
        AdapterView<?> grid = cats.findViewById(R.id.grid_view);
        // Waits until both categories the server returns are in the grid's adapter.
        idleUntil("categories", () -> grid.getAdapter().getCount() == 2);
        // Position 0 is the first category; the grid has no header rows.
        grid.performItemClick(null, 0, 0);
        Intent detail = waitForStart(MusicClassifyDetailListActivity.class);
        MusicClassifyDetailListActivity list = Robolectric.buildActivity(MusicClassifyDetailListActivity.class, detail).setup().get();
        ListView lv = listIn(list.getWindow().getDecorView(), R.id.list_view);
        idleUntil("songs of the category", () -> rowTexts(lv).contains("Little Star"));
        assertTrue(rowTexts(lv).contains("Morning Light"));
        // A song from another category is absent, so the list is filtered by the chosen category
        // rather than showing every song.
        assertFalse(rowTexts(lv).contains("Rain and River"));
        lv.performItemClick(null, 1, 1);
        assertNotNull(waitForStart(SongInfoActivity.class).getStringExtra("song_id"));
    }

    @Test
    public void searchFindsSongsByNameOrSingerAndNothingForAnUnknownWord() {
        MainActivity main = openMusicTab();
        main.findViewById(R.id.ll_music_search).performClick();
        RecordSearchActivity search = Robolectric.buildActivity(RecordSearchActivity.class, waitForStart(RecordSearchActivity.class)).setup().get();
        ListView lv = listIn(search.getWindow().getDecorView(), R.id.list_view);
        EditText input = search.findViewById(R.id.input);
        // The query matches a singer's name, not a song title, and only Rain and River is by that
        // singer.
        input.setText("tom");
        idleUntil("search result", () -> rowTexts(lv).contains("Rain and River"));
        assertFalse(rowTexts(lv).contains("Little Star"));
        // the only (first) result can be sung
        row(lv, lv.getHeaderViewsCount()).findViewById(R.id.tv_start_song).performClick();
        assertEquals("Rain and River", waitForStart(SongRecordActivity.class).getStringExtra("song_name"));
        // a word no song has: the earlier rows go and none come
        input.setText("zebra");
        // Changing the text clears the earlier rows at once, before any reply arrives.
        assertTrue(rowTexts(lv).isEmpty());
        // After every queued search task has run and delivered its result, the list is still
        // empty, so the unknown word got no rows.
        afterBackgroundTasks();
        assertTrue(rowTexts(lv).isEmpty());
    }

    @Test
    public void songPageShowsTheSongAndItsRankings() {
        logIn("13800000002");
        // Creates a recording of song 3 for the logged-in user straight through the server API, so
        // the song page has a ranking entry. The test expects code 200 in reply.
        ParseModel m = MusicDataManager.upDataFileUrl(app, "3", "http://static.example/records/bob3.mp3", "1", "2",
                UserInfoUtils.getUserID(app));
        assertEquals("200", m.getCode());
        Intent i = new Intent(app, SongInfoActivity.class);
        i.putExtra("song_id", "3");
        SongInfoActivity page = Robolectric.buildActivity(SongInfoActivity.class, i).setup().get();
        idleUntil("song details", () -> "Morning Light".equals(((TextView) page.findViewById(R.id.music_name)).getText().toString()));
        // startsWith allows more text after the singer's name in that view.
        assertTrue(((TextView) page.findViewById(R.id.singer_name)).getText().toString().startsWith("Sky Band"));
        ViewGroup pager = page.findViewById(R.id.pager);
        idleUntil("listen ranking", () -> rowTexts(listIn(pager, R.id.list_view)).contains("Bob"));
        // Switches to the second ranking tab and checks its underline. The list clicked next is
        // again the first list_view under the pager.
        page.findViewById(R.id.tab2_ll).performClick();
        idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.tab2_line).getVisibility());
        listIn(pager, R.id.list_view).performItemClick(null, 1, 1);
        // The ranking row passes the whole RecordInfo as a Serializable extra.
        RecordInfo ri = (RecordInfo) waitForStart(RecordCommentActivity.class).getSerializableExtra("record_info");
        assertEquals("Bob", ri.name);
        page.findViewById(R.id.go_to_record).performClick();
        assertEquals("Morning Light", waitForStart(SongRecordActivity.class).getStringExtra("song_name"));
    }

    @Test
    public void recordMixAndSaveASong() throws Exception {
        Intent i = new Intent(app, SongRecordActivity.class);
        i.putExtra("song_id", "1");
        i.putExtra("song_name", "Little Star");
        i.putExtra("music_img", "http://images.example/ktv/song1.png");
        // The controller is kept so the recorder can be destroyed at the end of the test.
        ActivityController<SongRecordActivity> rc = Robolectric.buildActivity(SongRecordActivity.class, i).setup();
        SongRecordActivity rec = rc.get();
        assertEquals("Little Star", ((TextView) rec.findViewById(R.id.music_title)).getText().toString());
        // the accompaniment and the original are downloaded, the lyrics parsed
        idleUntil("download", () -> rec.findViewById(R.id.download_ll).getVisibility() == View.GONE);
        // The accompaniment is cached as bg_ plus the song id plus _acc.mp3 in the music folder,
        // the same path a later test fills by hand.
        assertTrue(new File(MusicSubLocalFragment.MUSIC_STORAGE, "bg_1_acc.mp3").length() > 0);
        // 00:04 follows from the SONG_MS duration that every shadow player reports.
        assertEquals("00:04", ((TextView) rec.findViewById(R.id.song_time)).getText().toString());
        LrcView lrc = rec.findViewById(R.id.krc);
        // Reads the parsed rows from the view's own field by reflection.
        assertEquals(4, ((List<?>) ReflectionHelpers.getField(lrc, "mLrcRows")).size());

        rec.findViewById(R.id.record).performClick();
        // the song plays to its end while the microphone is recorded; the lyrics follow
        idleUntil("recorded take", () -> {
            // Each poll advances the main clock by 100 ms, so progress and lyric callbacks fire as
            // playback time passes. Once the song reaches SONG_MS, the recorder starts the mix
            // screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if ((int) ReflectionHelpers.getField(lrc, "mHignlightRow") > 0) {
                lyricsMoved = true;
            }
            // PreRecordActivity is started for a result, so it is looked for on the recorder's own
            // shadow rather than on the application's.
            Intent next = shadowOf(rec).peekNextStartedActivityForResult() == null ? null
                    : shadowOf(rec).peekNextStartedActivityForResult().intent;
            return next != null;
        });
        assertTrue("the lyrics scrolled", lyricsMoved);
        Intent pre = shadowOf(rec).getNextStartedActivityForResult().intent;
        assertEquals(PreRecordActivity.class.getName(), pre.getComponent().getClassName());
        // record_path names the take that the recorder wrote from the microphone tone.
        File take = new File(pre.getStringExtra("record_path"));
        assertTrue("an mp3 of the take", isMp3(take));

        // mix: voice louder, accompaniment softer, a reverb; then save
        PreRecordActivity mix = Robolectric.buildActivity(PreRecordActivity.class, pre).setup().get();
        android.widget.SeekBar voice = mix.findViewById(R.id.person_vo_progressbar);
        android.widget.SeekBar bg = mix.findViewById(R.id.bg_vo_progressbar);
        voice.setProgress(voice.getMax());
        // The voice bar goes to full and the accompaniment to half of its range.
        bg.setProgress(bg.getMax() / 2);
        AdapterView<?> effects = mix.findViewById(R.id.grid_view);
        effects.performItemClick(null, 3, 3);
        // Save mixes the take and the accompaniment with the chosen settings, then starts
        // SaveMusicActivity with the path of the result.
        mix.findViewById(R.id.save).performClick();
        Intent save = waitForStart(SaveMusicActivity.class);
        File mixed = new File(save.getStringExtra("local_path"));
        assertEquals(new File(MusicSubLocalFragment.STORAGE, "Little Star.mp3"), mixed);
        assertTrue("the mixed mp3", isMp3(mixed));
        // Saving also stores the recording's details under the song name.
        assertNotNull(MusicSp.getStringSp(app, "Little Star"));

        SaveMusicActivity saved = Robolectric.buildActivity(SaveMusicActivity.class, save).setup().get();
        saved.findViewById(R.id.local).performClick();
        Intent back = waitForStart(MainActivity.class);
        // The local button sends the main screen to page 2 of the music tab's pager, as the checks
        // below confirm.
        assertEquals(2, back.getIntExtra("position", -1));
        // the main screen, still on the quiz tab where the song was picked, shows the local recordings
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        // A fresh MainActivity receives the intent through onNewIntent, the way a running main
        // screen does when it is brought back.
        mc.newIntent(back);
        idle();
        assertTrue(((android.widget.RadioButton) mc.get().findViewById(R.id.rb_main_music)).isChecked());
        assertEquals(2, ((android.support.v4.view.ViewPager) mc.get().findViewById(R.id.vp_sub_class)).getCurrentItem());
        // Ends the lifecycle of the recorder activity, which was kept alive through the mix and
        // save.
        rc.destroy();
    }

    /**
     * Set from inside the polling lambda, which cannot assign a local variable. JUnit makes a new
     * instance for each test method, so the field starts false every time.
     */
    boolean lyricsMoved;

    @Test
    public void localRecordingPlaysWithLyricsAndCanBeDeleted() throws Exception {
        // Seeds the file and its details before the main screen lists them.
        File f = localRecording();
        MainActivity main = openMusicTab();
        main.findViewById(R.id.rb_music_local).performClick();
        idle();
        ListView lv = main.findViewById(R.id.lv_list);
        idleUntil("local list", () -> rowTexts(lv).contains("Little Star"));
        // The seeded recording is the first and only row of this list.
        lv.performItemClick(null, 0, 0);
        Intent play = waitForStart(LocalPlayerActivity.class);
        assertEquals(f.getAbsolutePath(), play.getStringExtra("path"));
        LocalPlayerActivity player = Robolectric.buildActivity(LocalPlayerActivity.class, play).setup().get();
        LrcView lrc = player.findViewById(R.id.krc);
        // Each poll advances the clock by 100 ms, so playback time moves and the highlighted lyric
        // row moves past the first lines.
        idleUntil("lyrics follow the playback", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (int) ReflectionHelpers.getField(lrc, "mHignlightRow") >= 2;
        });
        assertEquals("00:04", ((TextView) player.findViewById(R.id.song_time)).getText().toString());
        player.findViewById(R.id.delete).performClick();
        // Delete asks for confirmation, and only the dialog's sure button removes the file and
        // closes the player.
        confirmDialog();
        assertFalse(f.exists());
        assertTrue(player.isFinishing());
    }

    @Test
    public void publishingAsAGuestLogsInFirstThenUploadsAndReports() throws Exception {
        File f = localRecording();
        MainActivity main = openMusicTab();
        main.findViewById(R.id.rb_music_local).performClick();
        idle();
        ListView lv = main.findViewById(R.id.lv_list);
        idleUntil("local list", () -> lv.getAdapter().getCount() == 1);
        // The row's publish button sends a guest to the login screen for a result instead of
        // uploading.
        row(lv, 0).findViewById(R.id.tv_start_song).performClick();
        // a guest is sent to log in first
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertFalse(login.intent.getBooleanExtra("close", true));
        LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        logInOn(la, "13800000001");
        // Hands the login's OK result back to the main activity, which resumes the publish.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // STS token, PUT to the bucket, report to the server
        idleUntil("upload", () -> !f.exists());
        idleUntil("toast", () -> app.getString(R.string.music_record_local_update_success).equals(toast()));
        // the newest of her recordings is this one, its file in the bucket
        ParseModel mine = MusicDataManager.getRecordList(UserInfoUtils.getUserID(app), 1);
        RecordInfo newest = new Gson().fromJson(mine.getResult(), com.weltavia.wheat.model.RecordInfos.class).list.get(0);
        // Song id 1 matches the details that localRecording stored.
        assertEquals("1", newest.songId);
        ParseModel detail = MusicDataManager.getRcordMusicdetail(app, newest.id);
        // The recording's detail names a file under the record folder for this user's id.
        assertTrue(detail.getResult(), detail.getResult().contains("https://example-record-bucket.oss-cn-hangzhou.aliyuncs.com/KTV/Record/"
                + UserInfoUtils.getUserID(app) + "/"));
    }

    @Test
    public void sendingFromTheSaveScreenPublishesOnTheLocalPage() throws Exception {
        File f = localRecording();
        logIn("13800000001");
        // the song was picked from the quiz (a song holding the quiz word), so the music tab was never opened
        Robolectric.buildActivity(LoaddingActivity.class).setup();
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, waitForStart(MainActivity.class)).setup();
        Intent i = new Intent(app, SaveMusicActivity.class);
        i.putExtra("local_path", f.getAbsolutePath());
        // Send on the save screen starts the main screen, aimed at the local page.
        Robolectric.buildActivity(SaveMusicActivity.class, i).setup().get().findViewById(R.id.send).performClick();
        // The start is delivered to the existing main screen as a new intent.
        mc.newIntent(waitForStart(MainActivity.class));
        // the local page shows and uploads the recording at once
        idleUntil("upload", () -> !f.exists());
        // Page 2 of the music pager is the local page here as well.
        assertEquals(2, ((android.support.v4.view.ViewPager) mc.get().findViewById(R.id.vp_sub_class)).getCurrentItem());
        idleUntil("toast", () -> app.getString(R.string.music_record_local_update_success).equals(toast()));
    }

    @Test
    public void sendingAMixAsAGuestLogsInFirstThenPublishesIt() throws Exception {
        File mixed = localRecording();
        // Puts the take and the accompaniment where the recorder keeps them: the take in the temp
        // folder with a _temp suffix, and the accompaniment under its cached name.
        File take = new File(MusicSubLocalFragment.STORAGE, "temp/Little Star_temp.mp3");
        File acc = new File(MusicSubLocalFragment.MUSIC_STORAGE, "bg_1_acc.mp3");
        take.getParentFile().mkdirs();
        acc.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/data/songs/1.mp3").toPath(), take.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Files.copy(new File("stubs/server/data/songs/1_acc.mp3").toPath(), acc.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Intent i = new Intent(app, PreRecordActivity.class);
        i.putExtra("record_path", take.getAbsolutePath());
        i.putExtra("banzhou", acc.getAbsolutePath());
        i.putExtra("recordTime", 3600);
        i.putExtra("song_name", "Little Star");
        PreRecordActivity mix = Robolectric.buildActivity(PreRecordActivity.class, i).setup().get();
        // Send mixes first, then, for a guest, starts the login for a result from the mix screen.
        mix.findViewById(R.id.send).performClick();
        // mixed, then a guest is sent to log in first
        idleUntil("login asked", () -> shadowOf(mix).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(mix).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertTrue(isMp3(mixed));
        logInOn(Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get(), "13800000002");
        shadowOf(mix).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // STS token, PUT to the bucket, report; then the main screen
        assertEquals(1, waitForStart(MainActivity.class).getIntExtra("position", -1));
        // The local mix is deleted once it has been uploaded.
        assertFalse(mixed.exists());
        ParseModel mine = MusicDataManager.getRecordList(UserInfoUtils.getUserID(app), 1);
        RecordInfo newest = new Gson().fromJson(mine.getResult(), com.weltavia.wheat.model.RecordInfos.class).list.get(0);
        ParseModel detail = MusicDataManager.getRcordMusicdetail(app, newest.id);
        // The detail names the uploaded file under the record folder.
        assertTrue(detail.getResult(), detail.getResult().contains("https://links123-word.oss-cn-hangzhou.aliyuncs.com/KTV/Record/"));
    }

    @Test
    public void myRecordingsListOpenCommentLikeAndDelete() {
        logIn("13800000001");
        // Seeds a recording of song 2 for this user, so the list on the selected page is not
        // empty.
        ParseModel up = MusicDataManager.upDataFileUrl(app, "2", "http://static.example/records/lily2.mp3", "1", "3",
                UserInfoUtils.getUserID(app));
        assertEquals("200", up.getCode());
        MainActivity main = openMusicTab();
        main.findViewById(R.id.rb_music_selected).performClick();
        idle();
        // The list sits in the selected page's fragment container, found under flContent.
        ListView mineList = listIn(main.findViewById(R.id.flContent), R.id.list_view);
        idleUntil("my recordings", () -> rowTexts(mineList).contains("Rain and River"));
        // The row count before the delete, compared with the count after it.
        int rows = mineList.getAdapter().getCount();
        mineList.performItemClick(null, 1, 1);
        Intent ci = waitForStart(RecordCommentActivity.class);
        RecordInfo ri = (RecordInfo) ci.getSerializableExtra("record_info");
        assertEquals("Rain and River", ri.songName);
        // the row keeps its title, so a second tap opens the same song
        mineList.performItemClick(null, 1, 1);
        assertEquals("Rain and River", ((RecordInfo) waitForStart(RecordCommentActivity.class).getSerializableExtra("record_info")).songName);
        // Built from the first tap's intent; the second tap's intent was only checked.
        RecordCommentActivity page = Robolectric.buildActivity(RecordCommentActivity.class, ci).setup().get();
        // recordPath is set once the record's details arrive from the server, and only then is
        // play pressed.
        idleUntil("record details", () -> ReflectionHelpers.getField(page, "recordPath") != null);
        page.findViewById(R.id.play_bt).performClick();
        idle();
        ((EditText) page.findViewById(R.id.tv_comment_write_comment)).setText("Lovely voice");
        // Sends the comment, which then shows in the list alongside a reply-success toast.
        page.findViewById(R.id.send).performClick();
        ListView comments = listIn(page.getWindow().getDecorView(), R.id.list_view);
        idleUntil("comment shown", () -> rowTexts(comments).contains("Lovely voice"));
        assertEquals(app.getString(R.string.comment_reply_success), toast());
        View mine = null;
        // Scans data rows from the first one after the headers until it finds the new comment's
        // row; the wait above ensures that row exists.
        for (int p = comments.getHeaderViewsCount(); mine == null; p++) {
            View r = row(comments, p);
            mine = texts(r).contains("Lovely voice") ? r : null;
        }
        // A new comment starts with no likes.
        assertEquals("0", ((TextView) mine.findViewById(R.id.parise_num)).getText().toString());
        mine.findViewById(R.id.parise_icon).performClick();
        idleUntil("like", () -> app.getString(R.string.comment_parise_success).equals(toast()));

        // delete it from the list
        row(mineList, 1).findViewById(R.id.delete).performClick();
        // The list row's delete button asks for confirmation before deleting.
        confirmDialog();
        // The row count drops by exactly one once the list reloads.
        idleUntil("deleted", () -> mineList.getAdapter().getCount() == rows - 1);
        assertEquals(app.getString(R.string.music_record_delete_success), toast());
    }

    @Test
    public void aSongHoldingTheQuizWordPlaysAndCanBeSung() {
        Intent i = new Intent(app, SongAnswerJumpActivity.class);
        // KEY_WORD carries the quiz word, and the screen finds a song whose lyrics hold it.
        i.putExtra(SongAnswerJumpActivity.KEY_WORD, "light");
        SongAnswerJumpActivity jump = Robolectric.buildActivity(SongAnswerJumpActivity.class, i).setup().get();
        idleUntil("the song", () -> "Little Star".equals(((TextView) jump.findViewById(R.id.music_title)).getText().toString()));
        idleUntil("download", () -> jump.findViewById(R.id.download_ll).getVisibility() == View.GONE);
        // the lyrics stand at the line with the word
        LrcView lrc = jump.findViewById(R.id.krc);
        // Row 1 is the lyric line holding the word, so the view starts there rather than at row 0.
        assertEquals(1, (int) ReflectionHelpers.getField(lrc, "mHignlightRow"));
        jump.findViewById(R.id.record).performClick();
        idle();
        // More lists every song whose lyrics hold the word.
        jump.findViewById(R.id.more).performClick();
        Intent more = waitForStart(SongAnswerJumpMoreActivity.class);
        SongAnswerJumpMoreActivity list = Robolectric.buildActivity(SongAnswerJumpMoreActivity.class, more).setup().get();
        ListView lv = listIn(list.getWindow().getDecorView(), R.id.list_view);
        idleUntil("songs with the word", () -> rowTexts(lv).contains("Little Star") && rowTexts(lv).contains("Morning Light"));
        lv.performItemClick(null, 1, 1);
        assertNotNull(waitForStart(SongRecordActivity.class).getStringExtra("song_id"));
        // Back on the first screen, start_song still opens the recorder for that screen's own
        // song.
        jump.findViewById(R.id.start_song).performClick();
        assertEquals("Little Star", waitForStart(SongRecordActivity.class).getStringExtra("song_name"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void lyricTimeTagsAreReadAsMillisecondsAndSorted() {
        // Traced: [01:02.5] gives 62*1000+500 = 62500 ms, and [00:10.00][01:20.25] gives two
        // chorus rows at 10000 and 80250. [00:01:500], with a colon before the fraction, gives
        // 1500, and [00:00.07] gives 70. The [ti:] tag, the line of spaces and the untagged line
        // give no rows.
        List<LrcRow> rows = new DefaultLrcBuilder().getLrcRows("[ti:Song]\n[01:02.5]late\n[00:10.00][01:20.25]chorus\n"
                + "[00:01:500]colon\n[00:03.00]   \nno tag\n[00:00.07]first");
        List<Long> times = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (LrcRow r : rows) {
            times.add(r.time);
            texts.add(r.content);
        }
        // The rows come sorted by time, not in the order they appear in the text.
        assertEquals(java.util.Arrays.asList(70L, 1500L, 10000L, 62500L, 80250L), times);
        assertEquals(java.util.Arrays.asList("first", "colon", "chorus", "late", "chorus"), texts);
        // Text with no timed line gives null rather than an empty list.
        assertNull(new DefaultLrcBuilder().getLrcRows("[ti:only a title]"));
        assertNull(new DefaultLrcBuilder().getLrcRows(""));
    }
}
