package com.weltavia.wheat;

import android.Manifest;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.data.ModelUtil;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.db.UserInfoManager;
import com.weltavia.wheat.fragment.RankingListFragment;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.model.UsersModel;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RankingJobsTest extends JobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void guestBrowsesTheRankingTabs() {
        MainActivity main = launch();
        ListView list = openRanking(main);
        idleUntil("today's ranking", () -> names(list).contains("Lily"));

        main.findViewById(R.id.radio_4).performClick();
        ListView all = currentList(main);
        idleUntil("all-time ranking", () -> names(all).size() >= 2);
        assertTrue(main.findViewById(R.id.radio_4).isSelected());
        assertEquals("Lily", names(all).get(0));
        assertEquals("1", rowText(all, 0, R.id.tv_lc_rankings));
    }

    // ------------------------------------------------------------------ helpers

    /** Starts from the launcher as the app does and returns the main screen. */
    private MainActivity launch() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LoaddingActivity.class).setup();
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
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof RankingListFragment) {
                return (RankingListFragment) f;
            }
        }
        throw new AssertionError("no ranking tab");
    }

    /** The page the ranking tab's pager shows now (its adapter stores it under the current item). */
    private static View currentPage(FragmentActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        RankingListFragment tab = rankingTab(main);
        ViewPager pager = tab.getView().findViewById(R.id.vpMain);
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
            if (item != null) {
                out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_lc_nick_name)).getText().toString());
            }
        }
        return out;
    }

    private static String rowText(ListView list, int row, int id) {
        int pos = list.getHeaderViewsCount() + row;
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }

    /** Logs in as LoginActivity does: UserDataManager.login, then the same caching. */
    private void login(String phone, String password) {
        ParseModel model = UserDataManager.login(app, "86", phone, password);
        assertEquals("201", model.getCode());
        LoginModel loginModel = ModelUtil.getModel(LoginModel.class, model.getResult(), false);
        UserInfoUtils.saveCacheLoginUserInfo(app, loginModel);
        UsersModel usersModel = new UsersModel();
        usersModel.setToken(loginModel.getToken());
        usersModel.setId(loginModel.getId());
        usersModel.setPhone(loginModel.getPhone());
        usersModel.setAvatar(loginModel.getAvatar());
        usersModel.setNickname(loginModel.getNickname());
        new UserInfoManager(app).insert(usersModel);
        UserInfoUtils.saveUserInfo(app, "last_user_info", phone);
    }
}
