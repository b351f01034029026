/*
 * Exercises sharing, third-party log-in, push broadcasts and the update check under Robolectric.
 * The share tests click each screen's share control and pick a platform in the chooser dialog.
 * They then compare the ShareSDK platform's recorded shares with the count taken just before. The
 * push tests send broadcasts carrying JPush extras to the app's own package and check the screen
 * they lead to. The update tests find the update overlay among the views the window manager holds.
 * Start-up goes through LoaddingActivity and then builds MainActivity from the intent it queued.
 */
package com.weltavia.wheat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.weltavia.wheat.activity.CommentActivity;
import com.weltavia.wheat.activity.CommentDetailActivity;
import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.LoginActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.MyRankActivity;
import com.weltavia.wheat.activity.SettingActivity;
import com.weltavia.wheat.activity.VocabularyActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Share, third-party log-in, pushed questions and messages, app update.
 */
public class ShareJobsTest extends JobTest {

    /**
     * The running Robolectric application, whose shadow records started activities and holds the
     * package info changed below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // ------------------------------------------------------------------ share

    @Test
    public void shareFromEachScreenReachesThePlatform() {
        // startMain also waits for the tourist id, which the rank card intent below is built from.
        MainActivity main = startMain();
        // category tab: the "share" view in its title bar
        main.classRadioButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Platform indexes follow the chooser's item order: 0 Wechat, 1 WechatMoments, 2 QQ, 3
        // SinaWeibo, 4 Facebook. Each screen here uses a different one.
        shareAndPick(main.getWindow().getDecorView().findViewWithTag("share"), 0);

        CommentActivity wall = Robolectric.buildActivity(CommentActivity.class).setup().get();
        shareAndPick(wall.findViewById(R.id.iv_comment_share), 1);

        // The comment thread screen gets its pid, cuserid and username extras before setup.
        Intent thread = new Intent(app, CommentDetailActivity.class).putExtra("pid", "1").putExtra("cuserid", "10001")
                .putExtra("username", "Lily");
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, thread).setup().get();
        shareAndPick(detail.findViewById(R.id.iv_comment_share), 2);

        // This is the guest's own card: its id is the tourist id prefixed with "-".
        Intent card = new Intent(app, MyRankActivity.class).putExtra("id", "-" + UserInfoUtils.getTOURIST_ID(app))
                .putExtra("name", "guest");
        MyRankActivity rank = Robolectric.buildActivity(MyRankActivity.class, card).setup().get();
        shareAndPick(rank.findViewById(R.id.tv_rank_info_share), 3);

        Intent growth = new Intent(app, VocabularyActivity.class).putExtra("catid", "215").putExtra("catname", "Top 1000")
                .putExtra("currentVocabulary", "0");
        VocabularyActivity chart = Robolectric.buildActivity(VocabularyActivity.class, growth).setup().get();
        shareAndPick(chart.getWindow().getDecorView().findViewWithTag("share"), 4);
    }

    @Test
    public void cancelledShareReachesNoPlatform() {
        CommentActivity wall = Robolectric.buildActivity(CommentActivity.class).setup().get();
        // The Wechat share count is read before the click, so the check below holds whatever
        // earlier tests shared.
        int before = ShareSDK.getPlatform("Wechat").getShares().size();
        wall.findViewById(R.id.iv_comment_share).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("platform chooser", chooser);
        // The negative button cancels the chooser. Afterwards the dialog is closed, Wechat has no
        // new share and no toast has appeared.
        chooser.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chooser.isShowing());
        assertEquals(before, ShareSDK.getPlatform("Wechat").getShares().size());
        assertNull(ShadowToast.getLatestToast());
    }

    /** Clicks a share view, picks the platform in the chooser and checks what the platform got. */
    private void shareAndPick(View shareView, int platform) {
        assertNotNull("share view", shareView);
        // Resets toasts and dialogs so the latest ones seen below come from this click alone.
        ShadowToast.reset();
        ShadowAlertDialog.reset();
        shareView.performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("platform chooser", chooser);
        assertTrue(chooser.isShowing());
        // The first item must read the WeChat label, which ties the chooser's item order to the
        // names array.
        assertEquals(app.getString(R.string.sharesdk_platform_wechat), shadowOf(chooser).getItems()[0].toString());
        String[] names = {"Wechat", "WechatMoments", "QQ", "SinaWeibo", "Facebook"};
        Platform p = ShareSDK.getPlatform(names[platform]);
        int before = p.getShares().size();
        // Clicking item n shares to names[n]. The share ends with the success toast, which is what
        // the wait watches for.
        shadowOf(chooser).clickOnItem(platform);
        idleUntil("share on " + names[platform], () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.sharesdk_share_success), ShadowToast.getTextOfLatestToast());
        List<Platform.ShareParams> shares = p.getShares();
        assertEquals(before + 1, shares.size());
        // The new share sits at index before, right after those already recorded. Title and text
        // come from the app's strings, the url is a fixed link and the image path must name a
        // non-empty file.
        Platform.ShareParams sent = shares.get(before);
        assertEquals(app.getString(R.string.share_title), sent.get("title"));
        assertEquals(app.getString(R.string.share_content), sent.get("text"));
        assertEquals("http://wheat.example/apps", sent.get("url"));
        assertTrue("share image", new File((String) sent.get("imagePath")).length() > 0);
    }

    // ------------------------------------------------------------------ third-party log-in

    @Test
    public void thirdPartyLoginLogsInThroughTheServer() {
        // the sign-in service knows this user (what a user signing in on WeChat would give)
        PlatformDb account = ShareSDK.getPlatform("Wechat").getDb();
        // Fills the Wechat platform's db with user id, token, nickname and icon, so its sign-in
        // yields this user.
        account.putUserId("wx-open-4711");
        account.putToken("wx-token");
        account.put("nickname", "WeChat Wendy");
        account.put("icon", "http://images.example/wendy.png");
        try {
            // Tapping the WeChat icon must log in through the server. The stored nickname comes
            // from the platform db, the app stores a non-empty token, starts MainActivity and
            // finishes the login screen.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.iv_login_weixin_zh).performClick();
            idleUntil("main screen after log-in", () -> startedIs(MainActivity.class));
            assertTrue(UserInfoUtils.isLogin(app));
            assertEquals("WeChat Wendy", UserInfoUtils.getUserNickName(app));
            assertFalse(UserInfoUtils.getUserToken(app).isEmpty());
            assertTrue(login.isFinishing());
        } finally {
            // the stand-in outlives this test: sign the user out of it again
            account.putUserId("");
            account.putToken("");
        }
    }

    @Test
    public void cancelledThirdPartyLoginStaysLoggedOut() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Nothing is put in the QQ platform's db here. The tap ends with the auth-cancelled toast
        // and no activity start, and the login screen stays open.
        login.findViewById(R.id.iv_login_qq_zh).performClick();
        idleUntil("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.sharesdk_auth_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfoUtils.isLogin(app));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    // ------------------------------------------------------------------ push

    @Test
    public void openedQuestionNotificationShowsTheWordOnTheQuizTab() {
        // The controller is kept so that the notification's intent can be delivered to the same
        // MainActivity with newIntent.
        ActivityController<MainActivity> main = startMainController();
        // cat_id in the user info is non-empty once the first question has loaded, and the word
        // "obscure" must not be showing yet.
        idleUntil("first question", () -> !UserInfoUtils.getUserInfo(app, "cat_id").isEmpty());
        assertNull(findText(main.get().getWindow().getDecorView(), "obscure"));
        // Switching to the category tab first shows that the push moves the screen back:
        // answerRadioButton must end up checked.
        main.get().classRadioButton.performClick();

        // Type 1 with word_id "25" is the question push. Opening it starts MainActivity, and the
        // wait checks that the word's text becomes visible.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":1,\"word_id\":\"25\",\"user_id\":\"\"}");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        main.newIntent(open);
        idleUntil("pushed word", () -> findText(main.get().getWindow().getDecorView(), "obscure") != null);
        assertTrue(main.get().answerRadioButton.isChecked());
    }

    @Test
    public void questionNotificationOpenedOnAColdStartShowsTheWord() {
        // With no activity running, the opened notification's intent alone starts MainActivity,
        // and the screen built from it must show the word.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"type\":1,\"word_id\":\"25\",\"user_id\":\"\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idleUntil("pushed word", () -> findText(main.getWindow().getDecorView(), "obscure") != null);
    }

    @Test
    public void pushedMessageLightsTheBadge() {
        // messageCountModel is static, so it is cleared first. Otherwise a value left by another
        // test would end the wait below at once.
        AnswerFragment.messageCountModel = null;
        MainActivity main = startMain();
        // Element 1 of MainActivity's list is the quiz tab, whose noticeView is the badge.
        AnswerFragment quiz = (AnswerFragment) main.list.get(1);
        idleUntil("message count", () -> AnswerFragment.messageCountModel != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, quiz.noticeView.getVisibility());

        // Type 2 carries comment and parise counts, and the badge shows their sum, 2 + 1 = "3". It
        // is visible right after the broadcast is handled.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"type\":2,\"comment\":\"2\",\"parise\":\"1\"}");
        assertEquals(View.VISIBLE, quiz.noticeView.getVisibility());
        assertEquals("3", quiz.noticeView.getText().toString());
    }

    private void push(String action, String extra) {
        // Category and package are both the app's own, so the broadcast goes to this app's
        // matching receivers. The idle afterwards runs what they posted to the main looper.
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ update

    @Test
    public void updateOfferedAfterStartDownloadsAndInstalls() {
        // the phone's storage is where the app's paths (fixed when ConstantParam loads) point
        ShadowEnvironment.setExternalStorageDirectory(new File(ConstantParam.BASE_CACHR_DIR).getParentFile().toPath());
        MainActivity main = startMain();
        // Advances the main looper's clock by one second, running tasks posted with delays up to
        // then, before waiting for the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil("update dialog", () -> updateDialog() != null);
        View dialog = updateDialog();
        // After start-up the offer can be declined, so cancel is VISIBLE and the content text is
        // not empty.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_update_cancel).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.tv_update_content)).getText().length() > 0);
        dialog.findViewById(R.id.tv_update_sure).performClick();
        // Confirming removes the overlay from the window manager, and the download then ends with
        // an install intent.
        assertNull(updateDialog());
        // startedIs(null) accepts any queued start, whatever its component, and the action check
        // picks the VIEW one.
        idleUntil("install", () -> startedIs(null) && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered as a content URI under the app's FileProvider authority, with read
        // permission granted to the receiving app. The downloaded file at BASE_CACHR_DIR + ".apk"
        // must be non-empty.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.weltavia.wheat.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(ConstantParam.BASE_CACHR_DIR + ".apk").length() > 0);
        assertFalse(main.isFinishing());
    }

    @Test
    public void mustUpdateFromSettingsHasNoCancel() {
        // Lowers the installed version so the check forces an update, and the overlay's cancel is
        // GONE. The next test sets "3.1", which gets the version_null toast and no overlay.
        setInstalledVersion("1.5");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.check_version_ll).performClick();
        idleUntil("update dialog", () -> updateDialog() != null);
        assertEquals(View.GONE, updateDialog().findViewById(R.id.tv_update_cancel).getVisibility());
    }

    @Test
    public void noUpdateOfferedForTheLatestVersion() {
        setInstalledVersion("3.1");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowToast.reset();
        settings.findViewById(R.id.check_version_ll).performClick();
        idleUntil("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.version_null), ShadowToast.getTextOfLatestToast());
        assertNull(updateDialog());
    }

    private void setInstalledVersion(String versionName) {
        // Writes versionName into Robolectric's package info for this package, the version the
        // app's check reads as installed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
    }

    /** The update overlay, which VersionUtils adds straight to the window manager. */
    private View updateDialog() {
        // The window manager's shadow lists the views attached to it. The one holding
        // tv_update_sure is taken as the overlay, and null comes back when none is attached.
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadow = Shadow.extract(wm);
        for (View v : shadow.getViews()) {
            if (v.findViewById(R.id.tv_update_sure) != null) {
                return v;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    private MainActivity startMain() {
        return startMainController().get();
    }

    private ActivityController<MainActivity> startMainController() {
        // The same start-up as RankingJobsTest.launch, but it returns the controller and also
        // waits for the tourist id that guest ids and rank cards are built from.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LoaddingActivity.class).setup();
        idleUntil("main screen", () -> startedIs(MainActivity.class));
        Intent next = shadowOf(app).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idleUntil("tourist id", () -> !UserInfoUtils.getTOURIST_ID(app).isEmpty());
        return main;
    }

    /** True when an activity of this class (any, for null) has been started and not yet taken. */
    private boolean startedIs(Class<?> cls) {
        // Peeks without taking the intent, so a later getNextStartedActivity still receives it. An
        // intent with no component fails any class match.
        Intent next = shadowOf(app).peekNextStartedActivity();
        return next != null && (cls == null || (next.getComponent() != null
                && cls.getName().equals(next.getComponent().getClassName())));
    }

    private static TextView findText(View v, String text) {
        // A depth-first search for a shown TextView whose text equals the string. contentEquals
        // compares against any CharSequence, styled text included, and views under a hidden parent
        // are passed over.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
