/*
 * Exercises the comment screens end to end under Robolectric: users log in through LoginActivity's
 * own fields, the tests open CommentActivity directly or through the icon on MainActivity, act on
 * rows, and check both what is shown (rows, toasts, spans) and what StubComments records. The
 * helpers share Robolectric's application-wide state: the queue of started-activity intents, which
 * logIn, nextStarted and awaitStarted peek and pop, plus the latest toast and dialog. Rows are
 * found by laying out the decor view at a fixed 480 by 4000 size and then searching each attached
 * row for visible text. Order matters: log in before post, since post sends as the logged-in user.
 * Texts carry random suffixes so lookups by content find exactly one comment.
 */
package com.weltavia.wheat;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.wheat.activity.CommentActivity;
import com.weltavia.wheat.activity.CommentDetailActivity;
import com.weltavia.wheat.activity.EditCommentNewActivity;
import com.weltavia.wheat.activity.LoginActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import stubserver.StubComments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comment wall: list, post with the emoji panel, like, edit and delete one's own comment. The
 * users are the stand-in's seeded accounts, logged in through LoginActivity.
 */
public class CommentJobsTest extends JobTest {

    /**
     * Phone numbers of the two seeded accounts; logIn types them with the password "secret123".
     */
    static final String LILY = "13800000001";
    static final String BOB = "13800000002";

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The unread counts live in a static that outlives a test.
        AnswerFragment.messageCountModel = null;
    }

    // ------------------------------------------------------------------ helpers shared by the comment tests

    /** Logs in through the login screen as a user would; returns the intent of the screen it opens next. */
    static Intent logIn(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        // setup() drives the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_tel)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_psw)).setText("secret123");
        login.findViewById(R.id.tv_login_sure).performClick();
        // The first wait ends once a user id is saved. On a second login in one test
        // (othersCommentsHaveNoDeleteOrEdit) the earlier id is still there, so only the second
        // wait, for MainActivity, orders the steps.
        idleUntil("logged in", () -> !UserInfoUtils.getUserID(app).isEmpty());
        idleUntil("main screen after login", () -> nextStarted(MainActivity.class) != null);
        // Pops the MainActivity intent so later awaitStarted calls don't see it; wallFromQuiz
        // hands it to buildActivity so MainActivity starts with its extras.
        return shadowOf(app).getNextStartedActivity();
    }

    static Intent nextStarted(Class<? extends Activity> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Looks only at the head of the queue and does not pop it: an intent with no component, or
        // a different activity started earlier and left unpopped, yields null.
        return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())
                ? next : null;
    }

    /** Skips started activities until one of the given type shows; fails after the bound. */
    static Intent awaitStarted(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        idleUntil(type.getSimpleName() + " started", () -> {
            Intent next;
            // Pops every non-matching intent until the head matches or the queue runs dry.
            // Example: with [MainActivity, CommentActivity] queued,
            // awaitStarted(CommentActivity.class) drops MainActivity and returns true; an empty
            // queue returns false and the check is tried again.
            while ((next = shadowOf(app).peekNextStartedActivity()) != null) {
                if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
                shadowOf(app).getNextStartedActivity();
            }
            return false;
        });
        // The condition left the match at the head, so this pops exactly that intent.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Posts a top-level comment through the app's own request, as the logged-in user. */
    static String post(String content) {
        // Parent id "0" makes it a top-level comment, as checked for wall posts with parentOf. The
        // id is then looked up by content, which only works while the content is unique.
        assertEquals("201", AnswerDataManager.commitComment(RuntimeEnvironment.getApplication(), content, "0").getCode());
        return StubComments.idOf(content);
    }

    static String unique(String prefix) {
        // Appends the first 8 characters of a random UUID, e.g. "like me 1a2b3c4d", so texts stay
        // distinct across tests.
        return prefix + " " + UUID.randomUUID().toString().substring(0, 8);
    }

    static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        // Both dimensions are EXACTLY, so the window is 480 px wide and 4000 px tall; a
        // RecyclerView only attaches rows inside that height, so an existing comment further down
        // is not found by row().
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 4000);
    }

    /** The row of a list (RecyclerView or ListView) whose text holds the given text, after a layout pass. */
    static View row(Activity a, ViewGroup list, String text) {
        layout(a);
        // Only rows attached after the layout pass are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean holds(View v, String text) {
        // A matching TextView counts only if it is VISIBLE itself; its parents' visibility is not
        // checked.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v.getVisibility() == View.VISIBLE;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (holds(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String toast() {
        // Null when no toast has shown; callers compare with str(...).equals(toast()) so a missing
        // toast simply fails the check.
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Taps the confirm button of the latest option dialog. */
    static void confirm() {
        // The latest dialog shown anywhere in the app, so the click that opens it must come just
        // before.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no confirm dialog", d);
        d.findViewById(R.id.tv_dialog_sure).performClick();
    }

    static void tap(View v) {
        // Sends real touch events, down and up 50 ms apart at the view's centre, for views that
        // react to touches rather than performClick. Before a layout the size is 0, so the touch
        // lands at (0, 0); callers lay out first.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // ------------------------------------------------------------------ the comment wall

    CommentActivity openWall() {
        CommentActivity wall = Robolectric.buildActivity(CommentActivity.class).setup().get();
        RecyclerView list = wall.findViewById(R.id.lv_comment_listview);
        // Waits until the adapter reports more than two items.
        idleUntil("comments listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);
        return wall;
    }

    /** Logs in, then taps the comment icon in the quiz's top bar. */
    static CommentActivity wallFromQuiz(String phone) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(phone)).setup().get();
        View badge = main.findViewById(R.id.new_notice);
        ((View) badge.getParent()).findViewById(R.id.avatar).performClick();
        return Robolectric.buildActivity(CommentActivity.class, awaitStarted(CommentActivity.class)).setup().get();
    }

    @Test
    public void postFromTheQuizCommentIconShowsOnTheWall() {
        CommentActivity wall = wallFromQuiz(LILY);
        RecyclerView list = wall.findViewById(R.id.lv_comment_listview);
        String text = unique("hello wall");
        ((EditText) wall.findViewById(R.id.tv_comment_write_comment)).setText(text);
        wall.findViewById(R.id.send).performClick();
        idleUntil("new comment on the wall", () -> row(wall, list, text) != null);
        assertEquals(str(R.string.comment_reply_success), toast());
        assertEquals("0", StubComments.parentOf(text));
        assertEquals("", ((EditText) wall.findViewById(R.id.tv_comment_write_comment)).getText().toString());
    }

    @Test
    public void emptyCommentIsNotSent() {
        logIn(LILY);
        // Sending an empty box shows the toast straight away, so it is read right after the click
        // without waiting.
        CommentActivity wall = Robolectric.buildActivity(CommentActivity.class).setup().get();
        wall.findViewById(R.id.send).performClick();
        assertEquals(str(R.string.comment_reply_should_not_be_null), toast());
    }

    @Test
    public void emojiFromThePanelGoesIntoTheComment() {
        CommentActivity wall = wallFromQuiz(LILY);
        View panel = wall.findViewById(R.id.face_ll);
        wall.findViewById(R.id.emotion).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        layout(wall);
        // Looks up the descendant with id 0 inside the emoji panel, after the layout gives it a
        // size for tap().
        View smiley = ((ViewGroup) panel).findViewById(0);
        assertNotNull(smiley);
        tap(smiley);
        EditText box = wall.findViewById(R.id.tv_comment_write_comment);
        String code = box.getText().toString();
        assertTrue("smiley code typed: " + code, code.length() > 0);
        // Spans over the typed code show it is rendered, not only inserted as text; Object.class
        // matches any span type.
        assertTrue(((Spanned) box.getText()).getSpans(0, code.length(), Object.class).length > 0);
        wall.findViewById(R.id.send).performClick();
        idleUntil("posted", () -> StubComments.idOf(code) != null);

        // a code typed as text shows its own picture on the wall
        String tail = unique("smile");
        // The code is typed as plain text this time; the row must still show it as the f005
        // picture.
        box.setText("[:f005:] " + tail);
        wall.findViewById(R.id.send).performClick();
        RecyclerView list = wall.findViewById(R.id.lv_comment_listview);
        idleUntil("typed smiley on the wall", () -> row(wall, list, tail) != null);
        TextView content = row(wall, list, tail).findViewById(R.id.comment_content);
        ImageSpan[] pictures = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
        // The first ImageSpan's drawable must have been made from R.mipmap.f005.
        assertEquals(R.mipmap.f005, shadowOf(pictures[0].getDrawable()).getCreatedFromResId());
    }

    @Test
    public void likeThenUnlikeOnTheWall() {
        logIn(LILY);
        String text = unique("like me");
        post(text);
        CommentActivity wall = openWall();
        RecyclerView list = wall.findViewById(R.id.lv_comment_listview);
        View r = row(wall, list, text);
        // The same image toggles the like: first tap likes (count 1), second removes it (count 0).
        r.findViewById(R.id.comment_parise_num_image).performClick();
        idleUntil("liked", () -> str(R.string.comment_parise_success).equals(toast()));
        assertEquals(1, StubComments.likes(text));
        // The row is looked up again after each change, since the list may rebind its rows.
        assertEquals("1", ((TextView) row(wall, list, text).findViewById(R.id.comment_parise_num)).getText().toString());
        row(wall, list, text).findViewById(R.id.comment_parise_num_image).performClick();
        idleUntil("unliked", () -> str(R.string.comment_remove_parise_success).equals(toast()));
        assertEquals(0, StubComments.likes(text));
        assertEquals("0", ((TextView) row(wall, list, text).findViewById(R.id.comment_parise_num)).getText().toString());
    }

    @Test
    public void deleteOwnCommentFromTheWall() {
        logIn(LILY);
        String text = unique("delete me");
        String id = post(text);
        CommentActivity wall = openWall();
        RecyclerView list = wall.findViewById(R.id.lv_comment_listview);
        row(wall, list, text).findViewById(R.id.delete).performClick();
        confirm();
        idleUntil("row gone", () -> row(wall, list, text) == null);
        assertNull(StubComments.content(id));
    }

    @Test
    public void deletingADayOldCommentIsRefused() {
        logIn(LILY);
        String text = unique("old comment");
        String id = post(text);
        // After StubComments.backdate the delete is answered with delete_timeout_error: the row
        // stays and the stored content is unchanged.
        StubComments.backdate(text, 25);
        CommentActivity wall = openWall();
        RecyclerView list = wall.findViewById(R.id.lv_comment_listview);
        row(wall, list, text).findViewById(R.id.delete).performClick();
        confirm();
        idleUntil("refused", () -> str(R.string.delete_timeout_error).equals(toast()));
        assertNotNull(row(wall, list, text));
        assertEquals(text, StubComments.content(id));
    }

    @Test
    public void othersCommentsHaveNoDeleteOrEdit() {
        logIn(BOB);
        String text = unique("bob says");
        post(text);
        // BOB's comment is then viewed as LILY, the logged-in user the row is compared against.
        logIn(LILY);
        CommentActivity wall = openWall();
        View r = row(wall, (ViewGroup) wall.findViewById(R.id.lv_comment_listview), text);
        // GONE, not INVISIBLE: the buttons take no room in another user's row.
        assertEquals(View.GONE, r.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.update_tv).getVisibility());
    }

    @Test
    public void editOwnComment() {
        logIn(LILY);
        String text = unique("typo here");
        String id = post(text);
        EditCommentNewActivity editor = editFromTheWall(text);
        EditText box = editor.findViewById(R.id.edit_text_content);
        assertEquals(text, box.getText().toString());
        String fixed = unique("fixed");
        box.setText(fixed);
        editor.findViewById(R.id.send).performClick();
        // isFinishing marks the save as done; the editor also sets RESULT_OK for the screen that
        // started it.
        idleUntil("edit saved", () -> editor.isFinishing());
        assertEquals(str(R.string.comment_update_success), toast());
        assertEquals(fixed, StubComments.content(id));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    }

    /** Taps the edit button of one's own comment with this text on the wall and opens the editor it starts. */
    private EditCommentNewActivity editFromTheWall(String text) {
        CommentActivity wall = openWall();
        RecyclerView list = wall.findViewById(R.id.lv_comment_listview);
        row(wall, list, text).findViewById(R.id.update_tv).performClick();
        Intent edit = awaitStarted(EditCommentNewActivity.class);
        return Robolectric.buildActivity(EditCommentNewActivity.class, edit).setup().get();
    }

    @Test
    public void thePublishButtonSavesAnEdit() {
        logIn(LILY);
        String text = unique("typo here");
        String id = post(text);
        EditCommentNewActivity editor = editFromTheWall(text);
        String fixed = unique("fixed");
        ((EditText) editor.findViewById(R.id.edit_text_content)).setText(fixed);
        // btn_comment_publish is a second button that saves the edit as send does.
        editor.findViewById(R.id.btn_comment_publish).performClick();
        idleUntil("edit saved", () -> editor.isFinishing());
        assertEquals(fixed, StubComments.content(id));
    }

    @Test
    public void pagingAndPullToRefresh() {
        logIn(LILY);
        List<String> texts = new ArrayList<>();
        // Eleven posts: texts.get(0) is the oldest and texts.get(10) the newest.
        for (int i = 0; i < 11; i++) {
            texts.add(unique("page " + i));
            post(texts.get(i));
        }
        CommentActivity wall = openWall();
        RecyclerView list = wall.findViewById(R.id.lv_comment_listview);
        // page 1: the 10 newest; the oldest of ours is on page 2
        assertNull(row(wall, list, texts.get(0)));
        assertNotNull(row(wall, list, texts.get(10)));
        // a fling to the bottom: the list scrolls and comes to rest with the last row in sight
        list.scrollBy(0, 100000);
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        idleUntil("page 2", () -> {
            // Scrolling again inside the check lays out rows appended by the next page so row()
            // can find them.
            list.scrollBy(0, 100000);
            return row(wall, list, texts.get(0)) != null;
        });
        // editing our comment from page 2 opens the editor under our name
        row(wall, list, texts.get(0)).findViewById(R.id.update_tv).performClick();
        // The editor started from a page-2 row carries the comment's author name "Lily" as
        // user_name.
        assertEquals("Lily", awaitStarted(EditCommentNewActivity.class).getStringExtra("user_name"));
        // someone posts meanwhile; a pull down shows it
        String later = unique("later");
        post(later);
        // Back to the top so the downward drag starts from the first row.
        list.scrollBy(0, -100000);
        long t = SystemClock.uptimeMillis();
        // Down at y = 10, a move every 30 px up to 600, each stamped y ms after the down, then up
        // at 600 after 700 ms: a 590 px drag down.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // The refresh must bring in the comment posted after the wall was first filled.
        idleUntil("refreshed", () -> row(wall, list, later) != null);
    }
}
