/*
 * Drives the messages and my-comments screens under Robolectric: one user posts a comment through
 * the CommentJobsTest helpers, a second user replies to it and likes it through AnswerDataManager,
 * and the first user's screens are then built and checked. setUp runs before each test and nulls
 * AnswerFragment.messageCountModel, a static field that would otherwise keep its value from an
 * earlier test in the same process. Rows are found by their text with listRow and tapped with
 * tapRow. Each screen a click starts is taken with awaitStarted and built from that intent before
 * it is checked.
 */
package com.weltavia.wheat;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.weltavia.wheat.activity.CommentActivity;
import com.weltavia.wheat.activity.CommentDetailActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.MyCommentsActivity;
import com.weltavia.wheat.activity.MyNoticeActivity;
import com.weltavia.wheat.activity.UserInfoActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.fragment.AnswerFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.weltavia.wheat.CommentJobsTest.BOB;
import static com.weltavia.wheat.CommentJobsTest.LILY;
import static com.weltavia.wheat.CommentJobsTest.awaitStarted;
import static com.weltavia.wheat.CommentJobsTest.logIn;
import static com.weltavia.wheat.CommentJobsTest.post;
import static com.weltavia.wheat.CommentJobsTest.row;
import static com.weltavia.wheat.CommentJobsTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Messages (replies and likes to one's comments, with the unread badge) and my comments. */
public class CommentMessagesTest extends JobTest {

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AnswerFragment.messageCountModel = null;
    }

    /** The row of a pull-to-refresh list that shows the text, once loaded. */
    static View listRow(android.app.Activity a, PullToRefreshListView list, String text) {
        // The search runs on the ListView inside the pull-to-refresh wrapper, taken with
        // getRefreshableView. It returns null until a row with the text is there, which the
        // idleUntil conditions below test for.
        return row(a, list.getRefreshableView(), text);
    }

    static void tapRow(ListView lv, View row) {
        // performItemClick needs the position and item id as well as the view. Both are read back
        // from the list, so the item listener gets the same values a real tap would give.
        int pos = lv.getPositionForView(row);
        lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
    }

    @Test
    public void repliesAndLikesShowInMessagesWithTheBadge() {
        logIn(LILY);
        // Lily has read what came before (reading the lists, as the messages screen does)
        AnswerDataManager.getMessageData(app, "1");
        AnswerDataManager.getMessageData(app, "2");
        String mine = unique("lily asks");
        // post returns the new comment's id, which is later compared with the "pid" extra of the
        // opened thread.
        String id = post(mine);
        logIn(BOB);
        String answer = unique("bob answers");
        // Both calls run as BOB on the first user's comment id and must answer "201". That leaves
        // exactly one reply and one like for the badge to count.
        assertEquals("201", AnswerDataManager.commitComment(app, answer, id).getCode());
        assertEquals("201", AnswerDataManager.pariseCommentDeatil(app, id).getCode());

        // logIn(LILY) switches back to the first user and also gives the intent that MainActivity
        // is built from.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(LILY)).setup().get();
        TextView badge = main.findViewById(R.id.new_notice);
        idleUntil("badge", () -> badge.getVisibility() == View.VISIBLE);
        // The badge counts the reply and the like together as unread, so one of each reads "2".
        assertEquals("2", badge.getText().toString());

        // the user centre: avatar in the quiz top bar, then "messages"
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The click only asks for MyNoticeActivity to start. Robolectric does not launch started
        // activities, so the test builds it from the intent that awaitStarted returns.
        centre.findViewById(R.id.ll_info_message).performClick();
        MyNoticeActivity notices = Robolectric.buildActivity(MyNoticeActivity.class,
                awaitStarted(MyNoticeActivity.class)).setup().get();
        ViewPager pager = notices.findViewById(R.id.pager);
        // replies page
        PullToRefreshListView replies = pager.getChildAt(0).findViewById(R.id.list_view);
        idleUntil("reply listed", () -> listRow(notices, replies, answer) != null);
        View r = listRow(notices, replies, answer);
        assertTrue("own comment quoted", CommentJobsTest.holds(r, mine));
        assertTrue(CommentJobsTest.holds(r, "Bob"));
        // likes page
        notices.findViewById(R.id.price_tab).performClick();
        // price_tab moves the pager to item 1, the likes page.
        assertEquals(1, pager.getCurrentItem());
        PullToRefreshListView likes = ((View) pager.getChildAt(1)).findViewById(R.id.list_view);
        // A like row quotes the liked comment, so it is looked up by the comment's own text rather
        // than by the answer.
        idleUntil("like listed", () -> listRow(notices, likes, mine) != null);
        // a reply opens the thread of the comment
        tapRow(replies.getRefreshableView(), listRow(notices, replies, answer));
        Intent thread = awaitStarted(CommentDetailActivity.class);
        // The thread opens on the top comment's id, not on the reply's, and the id is passed as
        // "pid".
        assertEquals(id, thread.getStringExtra("pid"));
        Robolectric.buildActivity(CommentDetailActivity.class, thread).setup();
    }

    @Test
    public void theWallsNoticeOpensMessages() {
        logIn(LILY);
        CommentActivity wall = Robolectric.buildActivity(CommentActivity.class).setup().get();
        ((View) wall.findViewById(R.id.new_notice).getParent()).performClick();
        awaitStarted(MyNoticeActivity.class);
    }

    @Test
    public void myCommentsOpenTheirThreads() {
        logIn(LILY);
        String mine = unique("lily's own");
        String id = post(mine);
        UserInfoActivity centre = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        centre.findViewById(R.id.ll_mycomments).performClick();
        // As on the messages screen, the click only queues the intent, and the test builds the
        // activity from it.
        MyCommentsActivity my = Robolectric.buildActivity(MyCommentsActivity.class,
                awaitStarted(MyCommentsActivity.class)).setup().get();
        PullToRefreshListView list = my.findViewById(R.id.list_view);
        idleUntil("my comment listed", () -> listRow(my, list, mine) != null);
        tapRow(list.getRefreshableView(), listRow(my, list, mine));
        Intent thread = awaitStarted(CommentDetailActivity.class);
        // The tapped row carries its comment's id into the detail screen as "pid".
        assertEquals(id, thread.getStringExtra("pid"));
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, thread).setup().get();
        // The detail list is cast to ViewGroup for row. Once the posted text appears among its
        // rows, the thread has loaded.
        idleUntil("thread shown", () -> row(detail, (android.view.ViewGroup) detail.findViewById(R.id.lv_commentdetail_list), mine) != null);
        assertNotNull(detail);
    }
}
