/*
 * Exercises the comment detail screen under Robolectric, reaching it as the wall does. openThread
 * builds CommentActivity, waits for the comment's row, taps its reply button and builds
 * CommentDetailActivity from the started intent. Replies can also be added outside the UI with
 * reply, which commits through AnswerDataManager and looks up the new id by its content.
 * StubComments is read back to check parents, like counts and deletions. Each test logs in, posts
 * a fresh unique comment, then drives the screen by clicks, long presses, scrolling or link spans.
 */
package com.weltavia.wheat;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.wheat.activity.CommentActivity;
import com.weltavia.wheat.activity.CommentDetailActivity;
import com.weltavia.wheat.activity.CommentPariseListActivity;
import com.weltavia.wheat.activity.MyRankActivity;
import com.weltavia.wheat.activity.WebviewActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubComments;

import static com.weltavia.wheat.CommentJobsTest.BOB;
import static com.weltavia.wheat.CommentJobsTest.LILY;
import static com.weltavia.wheat.CommentJobsTest.awaitStarted;
import static com.weltavia.wheat.CommentJobsTest.confirm;
import static com.weltavia.wheat.CommentJobsTest.layout;
import static com.weltavia.wheat.CommentJobsTest.logIn;
import static com.weltavia.wheat.CommentJobsTest.post;
import static com.weltavia.wheat.CommentJobsTest.row;
import static com.weltavia.wheat.CommentJobsTest.str;
import static com.weltavia.wheat.CommentJobsTest.toast;
import static com.weltavia.wheat.CommentJobsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A comment's thread (the detail screen): replies, likes, delete, copy, links and the likers. */
public class CommentThreadTest extends JobTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AnswerFragment.messageCountModel = null;
    }

    static String reply(String content, String to) {
        // The application is taken from RuntimeEnvironment because this static method cannot use
        // the app field. Any code other than "201" fails the test at once.
        assertEquals("201", AnswerDataManager.commitComment(RuntimeEnvironment.getApplication(), content, to).getCode());
        // The id is looked up by content, so the content should match no other comment, as the
        // callers' unique() texts do.
        return StubComments.idOf(content);
    }

    /** Opens the thread the way the wall does: a tap on the row's reply button. */
    static CommentDetailActivity openThread(String text) {
        CommentActivity wall = Robolectric.buildActivity(CommentActivity.class).setup().get();
        RecyclerView list = wall.findViewById(R.id.lv_comment_listview);
        idleUntil("wall row", () -> row(wall, list, text) != null);
        // The tap goes to the row's reply button, not to the row itself.
        row(wall, list, text).findViewById(R.id.comment_reply).performClick();
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                awaitStarted(CommentDetailActivity.class)).setup().get();
        RecyclerView replies = detail.findViewById(R.id.lv_commentdetail_list);
        // The top comment is itself a row of the detail list, so its text appearing there shows
        // the thread has loaded.
        idleUntil("thread shown", () -> row(detail, replies, text) != null);
        return detail;
    }

    static RecyclerView replies(CommentDetailActivity d) {
        return d.findViewById(R.id.lv_commentdetail_list);
    }

    @Test
    public void replyToAComment() {
        logIn(LILY);
        String text = unique("thread top");
        String id = post(text);
        CommentDetailActivity detail = openThread(text);
        String answer = unique("my answer");
        ((TextView) detail.findViewById(R.id.tv_comment_write_comment)).setText(answer);
        // The reply text is typed into the bottom box first; send posts whatever that box holds.
        detail.findViewById(R.id.send).performClick();
        idleUntil("reply shown", () -> row(detail, replies(detail), answer) != null);
        assertEquals(str(R.string.comment_reply_success), toast());
        // StubComments records the posted comment's id as the reply's parent, which shows the send
        // went to this thread.
        assertEquals(id, StubComments.parentOf(answer));
    }

    @Test
    public void repliesComeInPages() {
        logIn(LILY);
        String text = unique("long thread");
        String id = post(text);
        // Eleven replies are made. The checks below expect the first page to end at r[9], with
        // r[10] arriving only with page 2, which means ten replies a page here.
        String[] r = new String[11];
        for (int i = 0; i < r.length; i++) {
            r[i] = reply(unique("reply " + i), id);
        }
        String first = StubComments.content(r[0]);
        String last = StubComments.content(r[10]);
        CommentDetailActivity detail = openThread(text);
        RecyclerView list = replies(detail);
        // Scrolling by far more than the list's height lands on its end.
        list.scrollBy(0, 100000);
        assertNotNull(row(detail, list, StubComments.content(r[9])));
        // The eleventh reply is still missing, so only the first page is loaded at this point.
        assertNull(row(detail, list, last));
        // The change to the idle scroll state is sent by hand; the test relies on it to ask for
        // the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        idleUntil("page 2 of replies", () -> {
            // Each check scrolls again, because the rows page 2 adds lie past the old end.
            list.scrollBy(0, 100000);
            return row(detail, list, last) != null;
        });
        // Back at the top, the first reply is still there, so page 2 was appended and did not
        // replace page 1.
        list.scrollBy(0, -100000);
        assertNotNull(row(detail, list, first));
        // a like reloads the thread from its first page; scrolling down again brings page 2 back
        detail.findViewById(R.id.iv_comment_parise_image).performClick();
        idleUntil("reloaded", () -> {
            list.scrollBy(0, 100000);
            // The reload is done when page 2's last reply is gone while page 1's last, r[9], is
            // back at the end.
            return row(detail, list, last) == null && row(detail, list, StubComments.content(r[9])) != null;
        });
        // the user scrolls to the end again until the next page comes
        idleUntil("page 2 again", () -> {
            list.scrollBy(0, 100000);
            // Unlike the first wait, the idle signal is sent again on every check until page 2
            // shows.
            list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            return row(detail, list, last) != null;
        });
    }

    @Test
    public void likeAndDeleteOwnReply() {
        logIn(LILY);
        String text = unique("thread for likes");
        String id = post(text);
        // reply returns an id. The content is read back from StubComments so the row can be found
        // by its text.
        String mine = StubComments.content(reply(unique("mine"), id));
        CommentDetailActivity detail = openThread(text);
        RecyclerView list = replies(detail);
        // like the comment itself from the bottom bar
        detail.findViewById(R.id.iv_comment_parise_image).performClick();
        idleUntil("liked", () -> str(R.string.comment_parise_success).equals(toast()));
        // The like lands on the top comment, counted by its text in StubComments.
        assertEquals(1, StubComments.likes(text));
        // its likers row now shows
        idleUntil("likers row", () -> row(detail, list,
                String.format(str(R.string.comment_parise_num_content), "1")) != null);
        // delete the own reply
        row(detail, list, mine).findViewById(R.id.delete).performClick();
        // confirm accepts the dialog that the delete click opens, before the reply is removed.
        confirm();
        idleUntil("reply gone", () -> row(detail, list, mine) == null);
        // Besides the row going, the stored reply's likes read -1 once it is deleted.
        assertEquals(-1, StubComments.likes(mine));
    }

    @Test
    public void deleteOwnCommentFromItsThread() {
        logIn(LILY);
        String text = unique("thread to delete");
        String id = post(text);
        CommentDetailActivity detail = openThread(text);
        // The title bar's delete action is found by its visible text through findText.
        View delete = findText(detail.getWindow().getDecorView(), str(R.string.notebook_item_delete));
        assertNotNull("delete in the title bar", delete);
        delete.performClick();
        confirm();
        // Deleting the top comment closes the screen, so isFinishing marks the end of the request.
        idleUntil("closed", detail::isFinishing);
        // content gives null for an id that no longer exists.
        assertNull(StubComments.content(id));
    }

    @Test
    public void othersCommentHasNoDeleteInItsThread() {
        logIn(BOB);
        String text = unique("bob's thread");
        post(text);
        logIn(LILY);
        CommentDetailActivity detail = openThread(text);
        // The first user views BOB's comment, so no visible delete text may be in the window.
        // findText passes over TextViews that are not VISIBLE.
        assertNull(findText(detail.getWindow().getDecorView(), str(R.string.notebook_item_delete)));
    }

    @Test
    public void longPressCopiesTheComment() {
        logIn(LILY);
        String text = unique("copy me");
        post(text);
        CommentDetailActivity detail = openThread(text);
        View content = row(detail, replies(detail), text).findViewById(R.id.comment_content);
        content.performLongClick();
        // Robolectric keeps the last popup shown, and the long press should have opened the copy
        // menu.
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        pop.getContentView().findViewById(R.id.tv_cp_answer).performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // tv_cp_answer in that popup copies the whole comment text to the clipboard.
        assertEquals(text, clip.getText().toString());
    }

    @Test
    public void linkInACommentOpensTheWebPage() {
        logIn(LILY);
        // The URL after the unique text must turn into a link within the posted content.
        String text = unique("see") + " http://www.wordsite.com/tips";
        post(text);
        CommentDetailActivity detail = openThread(text);
        TextView content = row(detail, replies(detail), text).findViewById(R.id.comment_content);
        // The content's text is read as Spanned and searched over its full length. Exactly one
        // ClickableSpan is expected, for the one URL.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // Calling onClick on the span does what a tap on the link does: it starts the web page
        // screen.
        links[0].onClick(content);
        Intent web = awaitStarted(WebviewActivity.class);
        // The web screen gets the full URL from the span as "content_url".
        assertEquals("http://www.wordsite.com/tips", web.getStringExtra("content_url"));
    }

    @Test
    public void likersListOpensALikersRankCard() {
        logIn(LILY);
        String text = unique("like my thread");
        String id = post(text);
        logIn(BOB);
        assertEquals("201", AnswerDataManager.pariseCommentDeatil(app, id).getCode());
        // BOB's id is read while BOB is still logged in, before logIn switches back.
        String bob = UserInfoUtils.getUserID(app);
        logIn(LILY);
        CommentDetailActivity detail = openThread(text);
        RecyclerView list = replies(detail);
        // The likers row shows the comment_parise_num_content format filled with the count "1".
        View likers = row(detail, list, String.format(str(R.string.comment_parise_num_content), "1"));
        assertNotNull(likers);
        likers.performClick();
        CommentPariseListActivity likersList = Robolectric.buildActivity(CommentPariseListActivity.class,
                awaitStarted(CommentPariseListActivity.class)).setup().get();
        ListView lv = likersList.findViewById(R.id.lv_comment_parise_listview);
        // layout runs a layout pass so the ListView creates its child views; before it,
        // getChildAt(0) has nothing to return.
        layout(likersList);
        assertEquals(1, lv.getCount());
        assertTrue(CommentJobsTest.holds(lv.getChildAt(0), "Bob"));
        // Tapping the only liker starts the rank card with BOB's id and nickname as its "id" and
        // "name" extras.
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent card = awaitStarted(MyRankActivity.class);
        assertEquals(bob, card.getStringExtra("id"));
        assertEquals("Bob", card.getStringExtra("name"));
    }

    /**
     * Depth-first and pre-order, this returns the first visible TextView whose text equals text
     * exactly. contentEquals compares any CharSequence, spans included. Only each TextView's own
     * visibility is checked, not its parents', so a visible text inside a hidden group is still
     * found; with no match the result is null.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = findText(g.getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
