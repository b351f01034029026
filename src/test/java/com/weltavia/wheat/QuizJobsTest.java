/*
 * Runs the quiz on the main screen as a guest through QuizScreen, which launches from the loading
 * screen and reads the question page on show from the answer fragment's pager. The right option is
 * found by looking up the word's meaning in the word list file and matching it against the four
 * option texts. Tests then tap rows and wait for the page to change. Past pages are reached by a
 * simulated finger drag on the pager, while the level picker, reset dialog, category grid and tabs
 * are driven by clicking their views and idling the main looper.
 */
package com.weltavia.wheat;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.fragment.AnswerSubFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.weltavia.wheat.QuizScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quiz (answering, swiping back, the level picker, restarting, choosing a category), the rules
 * they rest on (right vs. wrong, the offline check, the level bounds) and the five tabs of the main screen.
 */
public class QuizJobsTest extends JobTest {

    /** The row (0 = A .. 3 = D) of the page on show whose text is the word's meaning. */
    private static int rightRow(MainActivity main) {
        // Because the meaning comes from the word list, the right row is found whatever order the
        // options are shown in; if no text matches, the page and the list disagree.
        String meaning = meanings().get(word(main));
        View v = pageView(main);
        for (int i = 0; i < 4; i++) {
            if (text(v, OPTION_TEXTS[i]).equals(meaning)) {
                return i;
            }
        }
        throw new AssertionError("no option means " + meaning);
    }

    /** Taps option row i of the page on show and waits for the next question. */
    private static void tap(MainActivity main, int row) {
        // Keeps the page from before the tap: the wait ends only when another page fragment is
        // current and its view exists, so its texts can be read right away.
        AnswerSubFragment before = page(main);
        pageView(main).findViewById(OPTION_ROWS[row]).performClick();
        idleUntil("next question", () -> page(main) != before && page(main).getView() != null);
    }

    /** A finger drag from right to left across the pager: the next (older) page comes in. */
    static void swipeLeft(ViewPager pager) {
        // The drag starts at 90% of the width and moves 7% of it in each of ten steps 10 ms apart,
        // then lifts at 20%. On a 1000-pixel pager the moves run from 830 down to 200, and the up
        // is at 200.
        int w = pager.getWidth();
        int y = pager.getHeight() / 2;
        long t = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    w * 0.9f - i * w * 0.07f, y, 0));
        }
        pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        // Advances the main looper by a second of fake time so the pager can settle on its new
        // page.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static int iconRes(View page, int id) {
        // The resource an icon was built from is read through the drawable's shadow, because a
        // Drawable does not carry its resource id.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shown(View page, int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void answerShowsWrongOrRightAndTheNextQuestion() {
        MainActivity main = startAsGuest();
        String first = word(main);
        Map<String, String> meanings = meanings();
        int right = rightRow(main);
        // Always a different row: right 3 gives wrong 0.
        int wrong = (right + 1) % 4;

        // A wrong tap still moves on; the new page's result line names the previous word and its
        // meaning.
        tap(main, wrong);
        View page = pageView(main);
        assertNotEquals(first, word(main));
        assertEquals(first + "  =  " + meanings.get(first), text(page, R.id.tv_answer_result));
        assertEquals(R.mipmap.answer_error_icon, iconRes(page, R.id.result_cion));

        String second = word(main);
        tap(main, rightRow(main));
        page = pageView(main);
        assertEquals(second + "  =  " + meanings.get(second), text(page, R.id.tv_answer_result));
        assertEquals(R.mipmap.answer_correct_icon, iconRes(page, R.id.result_cion));
        // The vocabulary counter counts the words answered right.
        assertEquals("1", text(answer(main).getView(), R.id.tv_vocublary_number));

        // Swipe back to the first question: it shows the right answer ticked and the wrong pick crossed.
        swipeLeft(pager(main));
        // Two swipes, because two answers were given and each swipe goes back one question.
        swipeLeft(pager(main));
        // Waits for the first word rather than counting pages, since the pager settles over time.
        idleUntil("past question", () -> pageView(main) != null && first.equals(word(main)));
        page = pageView(main);
        int[] rights = {R.id.img_right_a, R.id.img_right_b, R.id.img_right_c, R.id.img_right_d};
        int[] falses = {R.id.img_false_a, R.id.img_false_b, R.id.img_false_c, R.id.img_false_d};
        // Indexed by the rows chosen earlier: the tick on the right row, the cross on the wrong
        // pick.
        assertTrue(shown(page, rights[right]));
        assertTrue(shown(page, falses[wrong]));
        // An answered question shows the reanswer text in place of a result line.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.reanswer), text(page, R.id.tv_answer_result));
    }

    @Test
    public void offlineTapSaysSoAndKeepsTheQuestion() {
        MainActivity main = startAsGuest();
        String word = word(main);
        AnswerSubFragment page = page(main);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) main.getSystemService(
                android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the tap must be refused.
        shadowOf(cm).setActiveNetworkInfo(null);

        // Clicks directly rather than through tap(), which would wait for a next question that
        // never comes.
        pageView(main).findViewById(OPTION_ROWS[rightRow(main)]).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.has_no_net), ShadowToast.getTextOfLatestToast());
        // The same page object, the same word and a counter of 0 show that the tap was not
        // counted.
        assertEquals(page, page(main));
        assertEquals(word, word(main));
        assertEquals("0", text(answer(main).getView(), R.id.tv_vocublary_number));
    }

    @Test
    public void levelPickerTakesOpenLevelsOnly() {
        MainActivity main = startAsGuest();
        View quiz = answer(main).getView();
        assertEquals("Level 1 / 100", text(quiz, R.id.tv_answer_level));

        // Level 100 is past the highest level the server opened: a toast, and the quiz stays.
        pickLevel(main, 100);
        // The refusal only shows a toast; the level label keeps its old value.
        assertEquals(main.getString(R.string.category_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("Level 1 / 100", text(quiz, R.id.tv_answer_level));

        pickLevel(main, 2);
        idleUntil("level 2", () -> text(quiz, R.id.tv_answer_level).equals("Level 2 / 100"));
    }

    private static void pickLevel(MainActivity main, int level) {
        // Clicks row level - 1 as a list click would, building the row from the adapter because
        // nothing has laid the list out; level 2 becomes position 1.
        answer(main).getView().findViewById(R.id.tv_answer_select).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_string);
        View row = list.getAdapter().getView(level - 1, null, list);
        list.performItemClick(row, level - 1, level - 1);
        // Runs the work the click posted; changes that need a server reply still need idleUntil in
        // the caller.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void restartFromTheResetDialog() {
        MainActivity main = startAsGuest();
        View quiz = answer(main).getView();
        pickLevel(main, 2);
        idleUntil("level 2", () -> text(quiz, R.id.tv_answer_level).equals("Level 2 / 100"));

        quiz.findViewById(R.id.tv_answer_reset).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The hint is read through the dialog's decor view.
        assertEquals(main.getString(R.string.hint_restart_check), text(dialog.getWindow().getDecorView(), R.id.tv_hint));
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cancel must leave the level as it was; confirming below takes it back to level 1.
        assertEquals("Level 2 / 100", text(quiz, R.id.tv_answer_level));

        quiz.findViewById(R.id.tv_answer_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_sure).performClick();
        idleUntil("level 1", () -> text(quiz, R.id.tv_answer_level).equals("Level 1 / 100"));
    }

    @Test
    public void choosingACategorySwitchesTheQuiz() {
        MainActivity main = startAsGuest();
        // The class tab shows main.list entry 0, the category screen.
        main.classRadioButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment grid = main.list.get(0);
        View gv = grid.getView();
        RadioButton exams = (RadioButton) gv.findViewById(R.id.radio_2);
        assertEquals("Exams", exams.getText().toString());
        exams.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ViewPager pages = (ViewPager) gv.findViewById(R.id.vpMain);
        // The category page on show is taken from the adapter's getItem at the current index.
        View page = ((FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
        GridView subs = (GridView) page.findViewById(R.id.lv_cc_classification);
        int cet6 = -1;
        // Searches every cell for CET-6. A cell may be a plain TextView or a group whose texts
        // texts() gathers, and if several match, the last one wins.
        for (int i = 0; i < subs.getAdapter().getCount(); i++) {
            View cell = subs.getAdapter().getView(i, null, subs);
            if (cell instanceof TextView ? ((TextView) cell).getText().toString().equals("CET-6")
                    : texts(cell).contains("CET-6")) {
                cet6 = i;
            }
        }
        assertTrue("CET-6 on the Exams page", cet6 >= 0);
        // The cell's position serves as both position and id.
        subs.performItemClick(subs.getAdapter().getView(cet6, null, subs), cet6, cet6);

        // Back on the quiz tab, the questions come from CET-6 (sub category 184).
        idleUntil("a CET-6 question", () -> "184".equals(categories().get(word(main))));
        // Choosing a sub category switches back to the quiz tab, entry 1, with the category named
        // on it.
        assertTrue(main.answerRadioButton.isChecked());
        assertEquals(1, main.visibleposition);
        assertEquals("Current category: CET-6", text(answer(main).getView(), R.id.answer_category_tv));
    }

    private static java.util.List<String> texts(View v) {
        // Depth-first walk: a view's own text comes before its children's, so the output follows
        // the order of the tree.
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void theFiveTabsSwitch() {
        MainActivity main = startAsGuest();
        RadioButton[] tabs = {main.classRadioButton, main.rb_main_ksong, main.rb_main_notebook, main.liangCangRadioButton,
                main.answerRadioButton};
        // index[i] is the main.list position shown by tabs[i]: entries 0, 2, 3 and 4, then 1 for
        // the answer tab.
        int[] index = {0, 2, 3, 4, 1};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Fragment f = main.list.get(index[i]);
            // Each chosen fragment must be attached, hold a view and not be hidden, and
            // visibleposition must follow it.
            assertTrue(f.isAdded() && f.getView() != null && !f.isHidden());
            assertEquals(index[i], main.visibleposition);
        }
    }

    @Test
    public void aRecreatedMainScreenShowsOneQuizPage() {
        // The guest start runs only for its setup; its screen is not used.
        startAsGuest();
        // A second main screen is built directly, without the loading screen's intent.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int answerPages = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof AnswerFragment) {
                answerPages++;
            }
        }
        // After recreate restores the fragments, exactly one answer fragment must be present, so a
        // rebuilt screen does not add a quiz page on top of the restored one.
        assertEquals(1, answerPages);
    }
}
