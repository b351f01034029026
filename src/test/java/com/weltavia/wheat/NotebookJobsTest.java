/*
 * Robolectric tests that drive the notebook tab of MainActivity as a guest, covering the
 * wrong-answer notebook, its redo screen and the new-word book. Each test first runs startAsGuest,
 * then seeds the server through AnswerDataManager calls (answerWrong, addNewWords), opens the tab
 * and waits with idleUntil until the list shows the expected words. It then clicks rows and dialog
 * buttons and checks both the screen text and the server's own lists via serverWords. Lists are
 * read by rendering adapter rows afresh, so the checks do not depend on which rows are on screen.
 */
package com.weltavia.wheat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltavia.wheat.activity.DictionaryActivity;
import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.NoteBookSubActivity;
import com.weltavia.wheat.activity.StartToastActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.fragment.Innerreviewfragment;
import com.weltavia.wheat.fragment.NoteBookFragment;
import com.weltavia.wheat.fragment.ReviewFragment;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notebook tab: the wrong-answer notebook with its redo screen, and the new-word book.
 */
public class NotebookJobsTest extends JobTest {

    /**
     * Set by startAsGuest and read by nextStarted. Every test reaches startAsGuest before using
     * it, directly or through notebookOfTwentySixWords.
     */
    private Application app;
    /**
     * Set by startAsGuest and null before it. Each helper that clicks tabs or calls
     * AnswerDataManager needs it.
     */
    private MainActivity main;

    // ------------------------------------------------------------------ jobs: wrong-answer notebook

    @Test
    public void wrongAnswersAreListedAndOneIsDeleted() {
        startAsGuest();
        answerWrong(1, 2, 3);
        // Words 1, 2 and 3 are expected in the order they were answered wrongly.
        NoteBookFragment page = notebookPage(openNotebookTab());
        ListView lv = list(page);
        idleUntil("wrong words listed", () -> words(lv).equals(Arrays.asList("apple", "water", "house")));
        // The total label is the formatted resource with the count passed as the string "3", not
        // as a number.
        assertEquals(main.getString(R.string.note_book_total_error_count, "3"), text(page, R.id.tv_total_errornumber));

        row(lv, "water").findViewById(R.id.notebook_delete).performClick();
        // Clicking the row's delete button only opens a dialog, and nothing is removed until
        // confirm presses its sure button.
        confirm();
        idleUntil("water removed", () -> words(lv).equals(Arrays.asList("apple", "house")));
        assertEquals(main.getString(R.string.note_book_remove_success), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.note_book_total_error_count, "2"), text(page, R.id.tv_total_errornumber));
        // The server list is checked as well as the screen, so a delete that only changed the
        // adapter would fail here.
        assertEquals(Arrays.asList("apple", "house"), serverWords(AnswerDataManager.getNoteBookList(main, "1")));
    }

    @Test
    public void deleteAllEmptiesTheNotebook() {
        startAsGuest();
        answerWrong(4, 5);
        NoteBookFragment page = notebookPage(openNotebookTab());
        ListView lv = list(page);
        idleUntil("wrong words listed", () -> words(lv).size() == 2);
        View deleteAll = page.getView().findViewById(R.id.delete_all);
        // Delete-all is shown only while the notebook has words, and the test checks it goes GONE
        // once the list is empty.
        assertEquals(View.VISIBLE, deleteAll.getVisibility());

        deleteAll.performClick();
        confirm();
        idleUntil("list emptied", () -> words(lv).isEmpty());
        assertEquals(main.getString(R.string.note_book_total_error_count, "0"), text(page, R.id.tv_total_errornumber));
        assertEquals(View.GONE, deleteAll.getVisibility());
        assertTrue(serverWords(AnswerDataManager.getNoteBookList(main, "1")).isEmpty());
    }

    @Test
    public void longPressLooksTheWordUp() {
        startAsGuest();
        answerWrong(6);
        ListView lv = list(notebookPage(openNotebookTab()));
        idleUntil("wrong word listed", () -> words(lv).equals(Arrays.asList("friend")));

        // The listener is called directly with position 1, the first word's row, because the
        // adapter holds one extra row before the words (see the 26 + 2 count below).
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, "friend"), 1, 1);
        // Robolectric does not launch started activities, so the intent is only read from the
        // queue.
        Intent lookUp = nextStarted(DictionaryActivity.class);
        assertEquals("friend", lookUp.getStringExtra("word"));
    }

    @Test
    public void tappingARowRedoesItsQuestionsWithAutoDelete() {
        startAsGuest();
        answerWrong(7, 8);
        NoteBookFragment page = notebookPage(openNotebookTab());
        ListView lv = list(page);
        idleUntil("wrong words listed", () -> words(lv).equals(Arrays.asList("star", "morning")));

        // Position 1 is "star", the first word. In the new-word test below, "rain" is second after
        // a delete and is clicked at position 2, which again is index plus one.
        lv.performItemClick(row(lv, "star"), 1, 1);
        Intent redo = nextStarted(NoteBookSubActivity.class);
        // The extra carries the clicked word's id as the string "7", not an int.
        assertEquals("7", redo.getStringExtra(NoteBookSubActivity.EXTRAS_DEFAULT_WORD_ID));
        // The redo screen is built by hand from the captured intent so the test can drive it.
        NoteBookSubActivity sub = Robolectric.buildActivity(NoteBookSubActivity.class, redo).setup().get();
        idleUntil("first question", () -> "star".equals(currentWord(sub)));

        // the auto-delete switch: on, saved on the server side, then a right answer leaves the notebook
        sub.findViewById(R.id.switch_notebooklist).performClick();
        idleUntil("switch saved", () -> main.getString(R.string.note_book_setting_success).equals(ShadowToast.getTextOfLatestToast()));
        // The switch is stored under the user key "auto_delete_error_word", which is checked here
        // after the server-side toast appears.
        assertTrue(UserInfoUtils.getUserBooleanInfo(sub, "auto_delete_error_word", false));

        // Either gloss of "star" identifies the right option. Because the switch is on, the right
        // answer removes "star" on the server.
        option(sub, "星星", "a bright point in the night sky").performClick();
        idleUntil("next question", () -> "morning".equals(currentWord(sub)));
        assertEquals(Arrays.asList("morning"), serverWords(AnswerDataManager.getNoteBookList(main, "1")));

        // a wrong answer to the last word ends the round and reports the change
        option(sub, null, null).performClick();
        idleUntil("round over", sub::isFinishing);
        assertEquals(main.getString(R.string.note_book_reach_bottom), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(sub).getResultCode());
        assertTrue(shadowOf(sub).getResultIntent().getBooleanExtra(NoteBookSubActivity.EXTRAS_RETURN_IS_CHANGED, false));
        // back in the notebook, the list follows the change
        shadowOf(main).receiveResult(redo, Activity.RESULT_OK, shadowOf(sub).getResultIntent());
        idleUntil("list reloaded", () -> words(lv).equals(Arrays.asList("morning")));
    }

    @Test
    public void theRedoAvatarSendsAGuestToSignUp() {
        startAsGuest();
        answerWrong(9);
        // The redo screen is opened straight with word id "9" and start position 0, without going
        // through the notebook list.
        Intent redo = new Intent(main, NoteBookSubActivity.class);
        redo.putExtra(NoteBookSubActivity.EXTRAS_DEFAULT_WORD_ID, "9");
        redo.putExtra(NoteBookSubActivity.EXTRAS_DEFAULT_START_POSITION, 0);
        NoteBookSubActivity sub = Robolectric.buildActivity(NoteBookSubActivity.class, redo).setup().get();
        idleUntil("first question", () -> "dream".equals(currentWord(sub)));

        ((View) sub.findViewById(R.id.avatar).getParent()).performClick();
        // nextStarted throws if the sign-up screen was not started, so the ignored return still
        // asserts.
        nextStarted(StartToastActivity.class);
    }

    // ------------------------------------------------------------------ jobs: new-word book

    @Test
    public void newWordsAreListedRemovedAndLookedUp() {
        startAsGuest();
        addNewWords(10, 11, 12);
        ReviewFragment review = openNotebookTab();
        // This switches the tab to its new-word page. Without this, newWordPage may not find the
        // fragment.
        main.findViewById(R.id.rb_review_new_word).performClick();
        Innerreviewfragment page = newWordPage(review);
        ListView lv = list(page);
        // Ids 10, 11 and 12 were added in that order but are listed in reverse, newest first.
        idleUntil("new words listed, newest first", () -> words(lv).equals(Arrays.asList("forest", "river", "rain")));

        row(lv, "river").findViewById(R.id.notebook_delete).performClick();
        confirm();
        idleUntil("river removed", () -> words(lv).equals(Arrays.asList("forest", "rain")));
        assertEquals(Arrays.asList("forest", "rain"), serverWords(AnswerDataManager.getReviewList(main, "1")));

        lv.performItemClick(row(lv, "rain"), 2, 2);
        assertEquals("rain", nextStarted(DictionaryActivity.class).getStringExtra("word"));

        page.getView().findViewById(R.id.delete_all).performClick();
        confirm();
        idleUntil("book emptied", () -> words(lv).isEmpty());
        // The new-word page shows its zero total with a separate string resource, not the
        // formatted error count.
        assertEquals(main.getString(R.string.total_zore), text(page, R.id.tv_total_errornumber));
        assertTrue(serverWords(AnswerDataManager.getReviewList(main, "1")).isEmpty());
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void theNotebookPagesByTwentyFiveAndStopsAtTheLastPage() {
        // 26 words fill one 25-word page plus a second page of one.
        NoteBookFragment page = notebookOfTwentySixWords();
        ListView lv = list(page);

        // scrolling down loads the last page, which holds one word and ends the paging
        idleUntil("second page", () -> {
            // Each poll scrolls 30 pixels further to reach the list's end and trigger the next
            // load.
            lv.scrollListBy(30);
            // 28 rows means 26 words plus the two extra rows that words() skips.
            return lv.getCount() == 26 + 2;
        });
        // Index 25 is the 26th word, id 26.
        assertEquals("diligent", words(lv).get(25));
        // 150 scrolls down then 150 up, idling after each, would give a third load any chance to
        // happen. pageIndex staying 2 and the count staying 26 show that none was appended.
        for (int i = 0; i < 300; i++) {
            lv.scrollListBy(i < 150 ? 30 : -30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, page.pageIndex);
        assertEquals(26, words(lv).size());
    }

    @Test
    public void aWordDeletedOnTheFirstPageLeavesNoWordOffTheList() {
        ListView lv = list(notebookOfTwentySixWords());
        // The first listed word comes from the first page, the case where the server's paging
        // shifts after a delete.
        String first = words(lv).get(0);
        row(lv, first).findViewById(R.id.notebook_delete).performClick();
        confirm();
        // the server's pages move up by one: the 26th word is listed after the delete
        idleUntil("the other 25 words listed", () -> {
            lv.scrollListBy(30);
            List<String> listed = words(lv);
            // Exactly 25 words, the 26th among them and the deleted one gone, rules out both a
            // skipped word and a duplicated one.
            return listed.size() == 25 && listed.contains("diligent") && !listed.contains(first);
        });
    }

    @Test
    public void anEmptyNotebookOffersNothingToDeleteUntilAWrongAnswerComes() {
        startAsGuest();
        NoteBookFragment page = notebookPage(openNotebookTab());
        ListView lv = list(page);
        // listview_contain is the empty-state view, shown once a load returns no words.
        idleUntil("empty list shown", () -> page.getView().findViewById(R.id.listview_contain).getVisibility() == View.VISIBLE);
        assertTrue(words(lv).isEmpty());
        assertEquals(main.getString(R.string.note_book_total_error_count, "0"), text(page, R.id.tv_total_errornumber));
        assertEquals(View.GONE, page.getView().findViewById(R.id.delete_all).getVisibility());
        // Even with no words, the adapter returns a row at position 1, a filler row whose delete
        // button is INVISIBLE.
        View filler = lv.getAdapter().getView(1, null, lv);
        assertEquals(View.INVISIBLE, filler.findViewById(R.id.notebook_delete).getVisibility());

        // a word answered wrongly in the quiz shows when the user comes back to the tab
        main.findViewById(R.id.rb_main_answer).performClick();
        answerWrong(15);
        openNotebookTab();
        idleUntil("new wrong word listed with delete-all", () -> words(lv).equals(Arrays.asList("brave"))
                && page.getView().findViewById(R.id.delete_all).getVisibility() == View.VISIBLE);
    }

    @Test
    public void deletingAWordTheServerNoLongerHasFailsAndRetryReloads() {
        startAsGuest();
        answerWrong(13);
        NoteBookFragment page = notebookPage(openNotebookTab());
        ListView lv = list(page);
        idleUntil("wrong word listed", () -> words(lv).equals(Arrays.asList("journey")));
        // emptied meanwhile (the app's own delete-all call, as from another screen)
        assertEquals("200", AnswerDataManager.deleteAllNoteBookListWord(main, UserInfoUtils.getTOURIST_ID(main)).getCode());

        row(lv, "journey").findViewById(R.id.notebook_delete).performClick();
        confirm();
        View failed = page.getView().findViewById(R.id.ll_loading_layout_failed);
        // Deleting a word the server no longer has shows the failure layout instead of a toast.
        idleUntil("failure shown", () -> failed.isShown());
        // Clicking the failure layout retries the load, which now returns the empty notebook.
        failed.performClick();
        idleUntil("reloaded empty", () -> words(lv).isEmpty() && page.getView().findViewById(R.id.listview_contain).isShown());
        assertEquals(main.getString(R.string.note_book_total_error_count, "0"), text(page, R.id.tv_total_errornumber));
    }

    @Test
    public void removingANewWordTheServerNoLongerHasSaysSo() {
        startAsGuest();
        addNewWords(14);
        ReviewFragment review = openNotebookTab();
        main.findViewById(R.id.rb_review_new_word).performClick();
        ListView lv = list(newWordPage(review));
        idleUntil("new word listed", () -> words(lv).equals(Arrays.asList("ancient")));
        // deleteAllReviews takes no user id, unlike the notebook's delete-all.
        assertEquals("200", AnswerDataManager.deleteAllReviews(main).getCode());

        row(lv, "ancient").findViewById(R.id.notebook_delete).performClick();
        confirm();
        // The new-word page reports the same failed delete with a delete_fail toast rather than a
        // failure layout.
        idleUntil("failure toast", () -> main.getString(R.string.delete_fail).equals(ShadowToast.getTextOfLatestToast()));
    }

    // ------------------------------------------------------------------ helpers

    /** Guest start from the launcher, as in StartTest. */
    private void startAsGuest() {
        app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted before the launcher runs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LoaddingActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so the poll does not consume it before
        // getNextStartedActivity below takes it to build main.
        idleUntil("main screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The tourist id must be stored before the test goes on. The later server calls and the
        // delete-all in one test rely on that guest.
        idleUntil("tourist id", () -> !UserInfoUtils.getTOURIST_ID(app).isEmpty());
    }

    /** Answers the given words wrongly with the quiz's own call (the option of another word). */
    private void answerWrong(int... ids) {
        for (int id : ids) {
            // The third argument is another word's id, so the answer is wrong. For example, word 1
            // is answered with "2", and word 7 is answered with "1".
            ParseModel m = AnswerDataManager.answerQuestion(main, "-2", String.valueOf(id), String.valueOf(id == 1 ? 2 : 1));
            assertEquals("200", m.getCode());
        }
    }

    /** A guest with 26 wrong words, the notebook showing its first page of 25. */
    private NoteBookFragment notebookOfTwentySixWords() {
        startAsGuest();
        // Fills ids 1 to 26 in order, so id 26 is the last word answered.
        int[] ids = new int[26];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = i + 1;
        }
        answerWrong(ids);
        NoteBookFragment page = notebookPage(openNotebookTab());
        idleUntil("first page", () -> words(list(page)).size() == 25);
        return page;
    }

    /** Adds words to the new-word book with the dictionary's call. */
    private void addNewWords(int... ids) {
        for (int id : ids) {
            // The second argument is passed as an empty string.
            assertEquals("200", AnswerDataManager.addToReview(main, String.valueOf(id), "").getCode());
        }
    }

    private ReviewFragment openNotebookTab() {
        main.findViewById(R.id.rb_main_notebook).performClick();
        // Idling runs the fragment transaction the click posts, so the tab's fragment and its
        // children exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 3 of main's list holds the notebook tab's fragment, and the cast fails if it is
        // anything else.
        return (ReviewFragment) main.list.get(3);
    }

    private static NoteBookFragment notebookPage(ReviewFragment review) {
        // Looks only at the tab's child fragments and fails with an AssertionError when the page
        // is not attached yet.
        for (Fragment f : review.getChildFragmentManager().getFragments()) {
            if (f instanceof NoteBookFragment) {
                return (NoteBookFragment) f;
            }
        }
        throw new AssertionError("no notebook page");
    }

    private static Innerreviewfragment newWordPage(ReviewFragment review) {
        for (Fragment f : review.getChildFragmentManager().getFragments()) {
            if (f instanceof Innerreviewfragment) {
                return (Innerreviewfragment) f;
            }
        }
        throw new AssertionError("no new-word page");
    }

    private static ListView list(Fragment page) {
        // The pull-to-refresh wrapper holds the real ListView, whose adapter and listeners the
        // tests use.
        return ((PullToRefreshListView) page.getView().findViewById(R.id.list_view)).getRefreshableView();
    }

    /** The words the list shows, row by row (filler rows are blank). */
    private static List<String> words(ListView lv) {
        List<String> out = new ArrayList<>();
        ListAdapter a = lv.getAdapter();
        // A null adapter, before the first load, yields an empty list instead of failing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // Disabled positions, such as the extra rows, are skipped. Rows with a blank word are
            // filler and are skipped too.
            if (a.isEnabled(i)) {
                // Each row is inflated fresh with a null convertView, so the result does not
                // depend on scrolling or recycling.
                String w = ((TextView) a.getView(i, null, lv).findViewById(R.id.tv_notebook_word)).getText().toString();
                if (!w.isEmpty()) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    private static View row(ListView lv, String word) {
        ListAdapter a = lv.getAdapter();
        // Returns a freshly inflated row, so clicks on its children work through the listeners
        // getView binds. With duplicate words, the first match wins.
        for (int i = 0; i < a.getCount(); i++) {
            if (a.isEnabled(i)) {
                View v = a.getView(i, null, lv);
                if (word.equals(((TextView) v.findViewById(R.id.tv_notebook_word)).getText().toString())) {
                    return v;
                }
            }
        }
        throw new AssertionError("no row " + word);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static void confirm() {
        // Uses the latest dialog shown and fails if none was shown.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.findViewById(R.id.tv_dialog_sure).performClick();
    }

    private Intent nextStarted(Class<?> screen) {
        Intent i;
        // Drains the started-activity queue and discards other screens until the wanted one.
        // Drained intents are gone for later calls.
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (screen.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static List<String> serverWords(ParseModel m) {
        assertEquals("200", m.getCode());
        List<String> out = new ArrayList<>();
        // The result is a JSON object whose "list" array holds objects with a "word" field. The
        // code must be "200" before it is parsed.
        com.google.gson.JsonArray list = new com.google.gson.JsonParser().parse(m.getResult()).getAsJsonObject().getAsJsonArray("list");
        for (int i = 0; i < list.size(); i++) {
            out.add(list.get(i).getAsJsonObject().get("word").getAsString());
        }
        return out;
    }

    /** The word of the page the redo pager shows. */
    private static String currentWord(NoteBookSubActivity sub) {
        View page = currentPage(sub);
        // Returns null while the pager is still empty, so idleUntil can poll before the questions
        // load.
        return page == null ? null : ((TextView) page.findViewById(R.id.tv_notebook_word)).getText().toString();
    }

    private static View currentPage(NoteBookSubActivity sub) {
        android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) sub.findViewById(R.id.vpMain);
        if (vp.getAdapter() == null || vp.getAdapter().getCount() == 0) {
            return null;
        }
        // Reads the view of the fragment the adapter returns for the current index, which is null
        // until that fragment's view exists.
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
        return f.getView();
    }

    /** The option row showing one of the given glosses; with none given, the first other option. */
    private static View option(NoteBookSubActivity sub, String zh, String en) {
        View page = currentPage(sub);
        // Each pair holds an option's clickable row id and the id of its text.
        int[][] rows = {{R.id.answer_a, R.id.tv_notebook_a}, {R.id.answer_b, R.id.tv_notebook_b},
                {R.id.answer_c, R.id.tv_notebook_c}, {R.id.answer_d, R.id.tv_notebook_d}};
        String right = ((TextView) page.findViewById(R.id.tv_notebook_word)).getText().toString();
        for (int[] r : rows) {
            String t = ((TextView) page.findViewById(r[1])).getText().toString();
            // With zh null, the first non-empty option that is not a gloss of the shown word
            // matches. Otherwise an option matches when its text equals either given gloss.
            boolean match = zh == null ? !t.isEmpty() && !isGlossOf(right, t) : t.equals(zh) || t.equals(en);
            if (match) {
                return page.findViewById(r[0]);
            }
        }
        throw new AssertionError("no such option");
    }

    /** Glosses of the words the wrong-answer test ends on. */
    private static boolean isGlossOf(String word, String gloss) {
        // Only the glosses of "morning" are known here, so for any other word this returns false,
        // and a null-gloss option could then be the right answer.
        return "morning".equals(word) && (gloss.equals("早晨") || gloss.equals("the early part of the day"));
    }
}
