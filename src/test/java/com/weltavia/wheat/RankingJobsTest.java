/*
 * Drives the ranking screen end to end under Robolectric. Each test starts the app through its
 * loading screen and switches to the ranking tab and one of its pager pages. It then waits with
 * idleUntil for rows to arrive and compares what the list shows with what RankProbe reports. The
 * helpers read rows by building fresh views from the list's adapter, and they find the visible
 * page through the ranking fragment's child fragment manager and the pager's current item. A click
 * that starts another screen is checked by taking the queued intent from the shadow application
 * and, where needed, building that activity from it.
 */
package com.weltavia.wheat;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.MyRankActivity;
import com.weltavia.wheat.activity.SearchListActivity;
import com.weltavia.wheat.activity.UserInfoActivity;
import com.weltavia.wheat.fragment.RankingListFragment;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.RankProbe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RankingJobsTest extends JobTest {

    /**
     * The running Robolectric application. Its shadow holds the queue of started activity intents
     * and the permissions granted below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guestBrowsesTheRankingTabs() {
        MainActivity main = launch();
        ListView list = openRanking(main);
        // The today page is the one shown first. The wait ends once Lily's row is in, and then the
        // whole first page of 25 names must match RankProbe's order.
        idleUntil("today's ranking", () -> names(list).contains("Lily"));
        assertTrue(main.findViewById(R.id.radio_1).isSelected());
        assertEquals(RankProbe.rankedNames("today", 25), names(list));

        // radio_4 switches to the all-time page. The selected states checked below show that the
        // marking moves from radio_1 to radio_4.
        main.findViewById(R.id.radio_4).performClick();
        ListView all = currentList(main);
        idleUntil("all-time ranking", () -> names(all).contains("Bob"));
        assertTrue(main.findViewById(R.id.radio_4).isSelected());
        assertFalse(main.findViewById(R.id.radio_1).isSelected());
        assertEquals(RankProbe.rankedNames("all", 25), names(all));
        // Rank numbers start at "1" on the first data row, not at 0.
        assertEquals("1", rowText(all, 0, R.id.tv_lc_rankings));
        // Lily's rice figure is read from her own row, found by her index among the names, so the
        // check holds wherever she ranks.
        assertEquals(String.valueOf(RankProbe.totalRice("Lily")), rowText(all, names(all).indexOf("Lily"), R.id.tv_lc_wheat_num));
    }

    @Test
    public void loggedInViewerSeesOwnRankInTheHeaderAlsoOnTheEventTab() {
        // Logs in through CommentJobsTest's helper before launch, so the main screen starts with
        // that account.
        CommentJobsTest.logIn("13800000002");
        MainActivity main = launch();
        openRanking(main);
        main.findViewById(R.id.radio_4).performClick();
        View page = currentPage(main);
        ListView all = page.findViewById(android.R.id.list);
        idleUntil("all-time ranking", () -> names(all).contains("Bob"));
        // The header above the list holds the viewer's own entry, and the checks treat the viewer
        // as Bob. It shows the label rank_my_my instead of a nickname, his index + 1 as the rank
        // (index 0 shows as "1") and his total rice.
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_rank_list_my).getVisibility());
        assertEquals(main.getString(R.string.rank_my_my), text(page, R.id.tv_lc_nick_name_my));
        assertEquals(String.valueOf(names(all).indexOf("Bob") + 1), text(page, R.id.tv_lc_rankings_my));
        assertEquals(String.valueOf(RankProbe.totalRice("Bob")), text(page, R.id.tv_lc_wheat_num_my));

        main.findViewById(R.id.radio_5).performClick();
        View event = currentPage(main);
        // The event page's list is looked up inside the wait, after currentPage has idled. The
        // own-rank header must stay visible there for a logged-in viewer.
        idleUntil("event ranking", () -> !names(event.findViewById(android.R.id.list)).isEmpty());
        assertEquals(View.VISIBLE, event.findViewById(R.id.ll_rank_list_my).getVisibility());
    }

    @Test
    public void guestWithRiceSeesOwnRankButNotOnTheEventTab() {
        MainActivity main = launch();
        // Without this wait the tourist id could still be empty, and earn would credit an id of
        // "-" alone.
        idleUntil("tourist id", () -> !UserInfoUtils.getTOURIST_ID(app).isEmpty());
        // A guest appears in rankings under its tourist id prefixed with "-", the same form the
        // rank card intent in ShareJobsTest uses.
        RankProbe.earn("-" + UserInfoUtils.getTOURIST_ID(app), 50);
        openRanking(main);
        View today = currentPage(main);
        idleUntil("today's ranking", () -> !names(today.findViewById(android.R.id.list)).isEmpty());
        assertEquals(View.VISIBLE, today.findViewById(R.id.ll_rank_list_my).getVisibility());
        // The header shows exactly the 50 just earned, the guest's only rice.
        assertEquals("50", text(today, R.id.tv_lc_wheat_num_my));

        main.findViewById(R.id.radio_5).performClick();
        View event = currentPage(main);
        idleUntil("event ranking", () -> !names(event.findViewById(android.R.id.list)).isEmpty());
        // Unlike the logged-in case, the guest's own row is GONE on the event page even though it
        // shows on today's page.
        assertEquals(View.GONE, event.findViewById(R.id.ll_rank_list_my).getVisibility());
    }

    @Test
    public void pullDownReloadsAndScrollingLoadsTheNextPage() {
        MainActivity main = launch();
        openRanking(main);
        main.findViewById(R.id.radio_4).performClick();
        ListView all = currentList(main);
        // Waits for the first load so that the pull-down below is a reload and not the first
        // fetch.
        idleUntil("all-time ranking", () -> names(all).size() >= 2);

        // More users earn rice; pulling down shows the new first page.
        RankProbe.addRankedUsers("Runner", 30);
        // The gesture goes to the list's parent, the container that handles the pull.
        pullDown((View) all.getParent());
        // With 30 more users the all-time ranking fills more than one page, so a reload shows
        // exactly 25 rows.
        idleUntil("first page again", () -> names(all).size() == 25);
        assertEquals(RankProbe.rankedNames("all", 25), names(all));

        // Scrolling down the full page loads the next one below it.
        for (int i = 0; i < 25 && names(all).size() == 25; i++) {
            all.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The second page is appended below the first. names(all) then equals the top 50, and the
        // row at index 25 carries rank "26", continuing the first page's numbering.
        idleUntil("second page", () -> names(all).size() > 25);
        assertEquals(RankProbe.rankedNames("all", 50), names(all));
        assertEquals("26", rowText(all, 25, R.id.tv_lc_rankings));
    }

    @Test
    public void aFlingToTheEndOfAFullPageLoadsTheNextPage() {
        RankProbe.addRankedUsers("Flinger", 30);
        MainActivity main = launch();
        openRanking(main);
        main.findViewById(R.id.radio_4).performClick();
        ListView all = currentList(main);
        idleUntil("first page", () -> names(all).size() == 25);

        // Header count + 24 is the adapter position of the last row of a 25-row page (rows 0 to
        // 24), so selecting that row alone must trigger the next page.
        all.setSelection(all.getHeaderViewsCount() + 24);
        idleUntil("second page", () -> names(all).size() > 25);
    }

    @Test
    public void rowOpensTheUsersRankCard() {
        MainActivity main = launch();
        openRanking(main);
        main.findViewById(R.id.radio_4).performClick();
        ListView all = currentList(main);
        idleUntil("all-time ranking", () -> names(all).contains("Bob"));
        int row = names(all).indexOf("Bob");
        // Builds Bob's row view from the adapter, offset past the header views, and clicks its
        // ll_rank_list area, where the row's click listener sits.
        all.getAdapter().getView(all.getHeaderViewsCount() + row, null, all).findViewById(R.id.ll_rank_list).performClick();

        // getNextStartedActivity takes the intent off the queue, and the card is built from that
        // same intent, so it receives Bob's id extra.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MyRankActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(RankProbe.idOf("Bob"), next.getStringExtra("id"));
        MyRankActivity card = Robolectric.buildActivity(MyRankActivity.class, next).setup().get();
        idleUntil("rank card", () -> !text(card, R.id.tv_rank_info_total).isEmpty());
        assertEquals("Bob", text(card, R.id.tv_rank_info_name));
        assertEquals(String.valueOf(RankProbe.totalRice("Bob")), text(card, R.id.tv_rank_info_total));
        // Another user's card is titled rank_my_rank_title, while the own card in the next test
        // shows rank_my_my instead.
        assertEquals(main.getString(R.string.rank_my_rank_title), text(card, R.id.tv_base_top_title));
    }

    @Test
    public void ownRankCardSettingsOpenTheUserCentre() {
        CommentJobsTest.logIn("13800000001");
        MainActivity main = launch();
        openRanking(main);
        main.findViewById(R.id.radio_4).performClick();
        ListView all = currentList(main);
        idleUntil("all-time ranking", () -> names(all).contains("Lily"));
        int row = names(all).indexOf("Lily");
        all.getAdapter().getView(all.getHeaderViewsCount() + row, null, all).findViewById(R.id.ll_rank_list).performClick();

        MyRankActivity card = Robolectric.buildActivity(MyRankActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idleUntil("rank card", () -> !text(card, R.id.tv_rank_info_total).isEmpty());
        assertEquals(main.getString(R.string.rank_my_my), text(card, R.id.tv_base_top_title));
        // The own card's settings control is found by its view tag "setting" anywhere in the
        // window. Clicking it must start UserInfoActivity.
        card.getWindow().getDecorView().findViewWithTag("setting").performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchByNicknameOpensTheFoundUsersRankCard() {
        MainActivity main = launch();
        openRanking(main);
        // The search bar of the current ranking page only starts SearchListActivity. The test then
        // builds that activity from the queued intent itself.
        currentPage(main).findViewById(R.id.rl_rank_search).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchListActivity.class.getName(), next.getComponent().getClassName());

        SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class, next).setup().get();
        ListView results = search.findViewById(R.id.lv_search_list);
        ((EditText) search.findViewById(R.id.et_search_content)).setText("li");
        search.findViewById(R.id.tv_search_more).performClick();
        idleUntil("search results", () -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        TextView row = results.getAdapter().getView(0, null, results).findViewById(R.id.tv_search_nick_name);
        assertEquals("Lily", row.getText().toString());

        // Clicks result position 0 with no view. The started card carries both the id and the name
        // from the result row.
        results.performItemClick(null, 0, 0);
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(MyRankActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(RankProbe.idOf("Lily"), card.getStringExtra("id"));
        assertEquals("Lily", card.getStringExtra("name"));
    }

    @Test
    public void searchWithAnEmptyKeywordOrFindingNobody() {
        SearchListActivity search = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        ListView results = search.findViewById(R.id.lv_search_list);
        EditText keyword = search.findViewById(R.id.et_search_content);

        // A keyword of only spaces counts as empty and gives the hint toast at once, without
        // idling.
        keyword.setText("   ");
        search.findViewById(R.id.tv_search_more).performClick();
        assertEquals(search.getString(R.string.hint_search_content), ShadowToast.getTextOfLatestToast());

        keyword.setText("bob");
        search.findViewById(R.id.tv_search_more).performClick();
        // A search that succeeds first, so the empty search below has old results to clear.
        idleUntil("search results", () -> results.getAdapter().getCount() == 1);

        // A new search that finds nobody clears the old results; it is no network error.
        keyword.setText("nobody-by-this-name");
        search.findViewById(R.id.tv_search_more).performClick();
        idleUntil("empty results", () -> results.getAdapter().getCount() == 0);
        // One more idle lets any toast posted after the list emptied appear before the check. The
        // latest toast must then read the hint text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(search.getString(R.string.hint_search_content), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** Starts from the launcher as the app does and returns the main screen. */
    private MainActivity launch() {
        // The permission is granted before LoaddingActivity is set up, so its start-up already
        // sees it as held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LoaddingActivity.class).setup();
        // peekNextStartedActivity leaves the intent queued, so the build below can still take it
        // with getNextStartedActivity.
        idleUntil("main screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        return Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** Taps the ranking tab and returns the list of the page shown. */
    private ListView openRanking(MainActivity main) {
        main.findViewById(R.id.rb_main_liang_cang).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return currentList(main);
    }

    /** The ranking tab's own fragment. */
    private static RankingListFragment rankingTab(FragmentActivity main) {
        // Finds the tab among the activity's fragments by its type, not by id or tag.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankingListFragment) {
                return (RankingListFragment) f;
            }
        }
        throw new AssertionError("no ranking tab");
    }

    /** The page the ranking tab's pager shows now (its adapter stores it under the current item). */
    private static View currentPage(FragmentActivity main) {
        // Idles first so that pending fragment transactions and page switches from earlier clicks
        // are applied before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        RankingListFragment tab = rankingTab(main);
        ViewPager pager = tab.getView().findViewById(R.id.vpMain);
        // FragmentPagerAdapter tags each page fragment as "android:switcher:" + pager id + ":" +
        // position, so the current item leads to the page shown.
        return tab.getChildFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.vpMain + ":" + pager.getCurrentItem()).getView();
    }

    private static ListView currentList(FragmentActivity main) {
        return currentPage(main).findViewById(android.R.id.list);
    }

    /** The nicknames in the list's rows, in order. */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Positions whose item is null, such as header views added without data, are skipped.
            // The result then holds only data rows, and its indexes match rowText's offset past
            // the headers.
            if (item != null) {
                out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_lc_nick_name)).getText().toString());
            }
        }
        return out;
    }

    private static String rowText(ListView list, int row, int id) {
        // row counts data rows from 0, as names returns them. The header views come before those
        // rows in the adapter, hence the offset.
        int pos = list.getHeaderViewsCount() + row;
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger pulls the list down from its top and lets go. */
    private static void pullDown(View refresh) {
        // Every event shares down time t, with event times 50 ms apart. The finger goes down at y
        // 10, centred horizontally, moves to 60 and then 400, and lifts at 400, a 390 px drag
        // starting near the top edge.
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 60, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, 400, 0));
    }
}
