/*
 * End-to-end tests of the account screens under Robolectric. They drive real activities by typing
 * into fields and clicking buttons, then check what the app starts, toasts and stores. Requests
 * are answered by StubServer, and each test that registers takes a fresh phone from newPhone. next
 * consumes the next started intent from the application shadow, while waitStarted only peeks at
 * it. The waits go through idleUntil, inherited from JobTest, which is given a label and a
 * condition.
 */
package com.weltavia.wheat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weltavia.wheat.activity.AreaPhoneListActivity;
import com.weltavia.wheat.activity.LoginActivity;
import com.weltavia.wheat.activity.LoginWithCodeActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.activity.RegisterActivity;
import com.weltavia.wheat.activity.ResetPswActivity;
import com.weltavia.wheat.activity.UserInfoActivity;
import com.weltavia.wheat.activity.UsingHelpActivity;
import com.weltavia.wheat.data.AnswerDataManager;
import com.weltavia.wheat.data.UserDataManager;
import com.weltavia.wheat.model.ParseModel;
import com.weltavia.wheat.utils.TryStartToast;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.utils.VisiterLoginUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (password, SMS code), register, reset the password, the user centre and log out. */
public class AccountJobsTest extends JobTest {

    /** Phones no other test uses; the stand-in keeps its accounts for the whole run. */
    private static final AtomicInteger PHONES = new AtomicInteger(100);

    static String newPhone() {
        // Builds an 11-digit number from a fixed prefix and a four-digit counter: the first call
        // gives 13700000101; once the counter passes 9999, the number grows to 12 digits.
        return "1370000" + String.format("%04d", PHONES.incrementAndGet());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers a phone account through the app's data layer and logs it in as LoginActivity does. */
    static String registerAndLogIn(String password) {
        Application app = app();
        String phone = newPhone();
        // 204 and 201 are the codes this test expects for a sent SMS and a created account. The
        // code passed to register is read back from StubServer rather than from a screen.
        assertEquals("204", UserDataManager.sendSmsNew(app, phone, "86").getCode());
        assertEquals("201", UserDataManager.register(app, "86", phone, password, StubServer.smsCode(phone)).getCode());
        ParseModel login = UserDataManager.login(app, "86", phone, password);
        assertEquals("201", login.getCode());
        // Caches the parsed login result in the user info store, so isLogin and
        // getCacheLoginUserInfo report a logged-in user without any screen being involved.
        UserInfoUtils.saveCacheLoginUserInfo(app, com.weltavia.wheat.data.ModelUtil.getModel(
                com.weltavia.wheat.model.LoginModel.class, login.getResult(), false));
        return phone;
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, postCreate, resume and visible, so it
        // is fully shown when returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The activity the app started last, opened like the system would; fails when it is another one. */
    static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once; a second call sees the one after it.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    static void waitStarted(Class<? extends Activity> type) {
        idleUntil(type.getSimpleName(), () -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            // Peeks without consuming, so a later next or getNextStartedActivity still finds this
            // intent.
            return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
        });
    }

    static void waitToast(String text) {
        // Only the latest toast is compared; an earlier toast with this text no longer counts once
        // another follows it.
        idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the screen counts down to the next code (the server sent one) and reads it off the "phone". */
    static String smsSent(Activity a, int button, String phone) {
        String later = a.getString(R.string.send_latter);
        // The wait watches the button's own text, so it ends only once the screen itself has
        // reacted, not merely the server.
        idleUntil("code sent", () -> ((TextView) a.findViewById(button)).getText().toString().endsWith(later));
        return StubServer.smsCode(phone);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a view with no listener
        // fails here instead of doing nothing.
        assertTrue(a.findViewById(id).performClick());
    }

    static void clickIn(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }

    static PopupWindow latestPopup() {
        // The latest popup shown anywhere in the app; the tests use it to reach the login-problem
        // menu.
        return shadowOf(app()).getLatestPopupWindow();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void logInWithAreaCodePhoneAndPassword() {
        UserInfoActivity centre = open(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
        // While logged out, the centre shows the login/register block and hides the profile block.
        assertEquals(View.VISIBLE, centre.findViewById(R.id.no_login_ll).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.login_ll).getVisibility());
        for (int row : new int[] {R.id.ll_sign, R.id.ll_info_message, R.id.ll_mycomments, R.id.scanner, R.id.login_out}) {
            // isShown is also false when an ancestor is hidden, so each row may be hidden directly
            // or through its container.
            assertFalse(centre.findViewById(row).isShown());
        }
        click(centre, R.id.login);
        LoginActivity login = next(LoginActivity.class);

        // the dialling code from the list read out of raw/area
        click(login, R.id.tv_register_city);
        // The picker's intent is kept so its result can be delivered as the answer to exactly that
        // request.
        Intent pick = shadowOf(app()).getNextStartedActivity();
        AreaPhoneListActivity areas = open(AreaPhoneListActivity.class, pick);
        ListView list = areas.findViewById(R.id.listview);
        // The list fills after the screen opens, so the wait ends once it holds more than 50 rows.
        idleUntil("area list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 50);
        int row = findRow(list, "86");
        // The click goes by position; the view passed is just the first visible child.
        list.performItemClick(list.getChildAt(0), row, row);
        assertTrue(areas.isFinishing());
        Intent chosen = shadowOf(areas).getResultIntent();
        assertEquals("86", chosen.getStringExtra("code"));
        // Hands the chosen code back to LoginActivity as the result of the request captured above.
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, chosen);
        assertEquals("+86", ((TextView) login.findViewById(R.id.tv_register_city_num)).getText().toString());

        // This number needs no registration here, because StubServer already accepts it with this
        // password.
        type(login, R.id.et_login_tel, "13800000001");
        type(login, R.id.et_login_psw, "secret123");
        click(login, R.id.tv_login_sure);
        // Reaching MainActivity is the sign that the login request succeeded.
        waitStarted(MainActivity.class);
        assertTrue(UserInfoUtils.isLogin(app()));
        assertEquals("Lily", UserInfoUtils.getCacheLoginUserInfo(app()).getNickname());
        // The phone last used to log in is stored under last_user_info.
        assertEquals("13800000001", UserInfoUtils.getUserInfo(app(), "last_user_info"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void tappingTheAreaListsHeaderPicksNothing() {
        AreaPhoneListActivity areas = open(AreaPhoneListActivity.class, new Intent(app(), AreaPhoneListActivity.class));
        ListView list = areas.findViewById(R.id.listview);
        idleUntil("area list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 50);
        // Position 0 is the header row, which must not count as a pick.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(areas.isFinishing());
    }

    private static int findRow(ListView list, String code) {
        // Starts after the headers, because header positions share the adapter's numbering with
        // the data rows.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.weltavia.wheat.model.AreaPhoneListModel
                    && String.valueOf(((com.weltavia.wheat.model.AreaPhoneListModel) item).getPhone_code()).equals(code)) {
                return i;
            }
        }
        throw new AssertionError("no row with +" + code);
    }

    @Test
    public void logInWithAnSmsCode() {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        click(login, R.id.tv_login_problem);
        // The login-problem menu is a popup, so its option is clicked inside the popup's content
        // view rather than in the activity.
        clickIn(latestPopup().getContentView(), R.id.tv_lp_login_with_code);
        LoginWithCodeActivity withCode = next(LoginWithCodeActivity.class);

        type(withCode, R.id.et_lwc_tel, "13800000002");
        click(withCode, R.id.tv_lwc_get_code);
        type(withCode, R.id.et_lwc_code, smsSent(withCode, R.id.tv_lwc_get_code, "13800000002"));
        click(withCode, R.id.tv_lwc_login);
        waitStarted(MainActivity.class);
        assertEquals("Bob", UserInfoUtils.getCacheLoginUserInfo(app()).getNickname());
    }

    @Test
    public void registerLogsInAndKeepsTheGuestsProgress() {
        Application app = app();
        // A guest session comes first, so its tourist id can carry a review list through the
        // registration.
        VisiterLoginUtils.visiterLogin(app);
        String tourist = TryStartToast.getTouristId(app);
        assertFalse(tourist.isEmpty());
        // The guest adds a word before any account exists.
        assertEquals("200", AnswerDataManager.addToReview(app, "1", "apple").getCode());

        UserInfoActivity centre = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
        click(centre, R.id.regist);
        RegisterActivity register = next(RegisterActivity.class);
        click(register, R.id.tv_register_shoud_know);
        // Opening the terms screen leaves RegisterActivity in place, and the test carries on with
        // the same instance.
        next(UsingHelpActivity.class);

        String phone = newPhone();
        type(register, R.id.et_register_tel, phone);
        click(register, R.id.tv_register_get_code);
        type(register, R.id.et_register_code, smsSent(register, R.id.tv_register_get_code, phone));
        type(register, R.id.et_register_psw, "abc12345");
        click(register, R.id.tv_register_sure);
        waitStarted(MainActivity.class);

        assertTrue(UserInfoUtils.isLogin(app));
        assertEquals(phone, UserInfoUtils.getCacheLoginUserInfo(app).getPhone());
        // the new-word book the guest filled is the user's now
        ParseModel words = AnswerDataManager.getReviewList(app, "1");
        assertEquals("200", words.getCode());
        // The result text doubles as the failure message, showing what the list held.
        assertTrue(words.getResult(), words.getResult().contains("apple"));
    }

    @Test
    public void resetAForgottenPassword() {
        String phone = registerAndLogIn("first123");
        // Clearing the cache logs out locally while the account stays on the server.
        UserInfoUtils.clearCacheLoginUserInfo(app());
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        click(login, R.id.tv_login_problem);
        clickIn(latestPopup().getContentView(), R.id.tv_lp_reset_psw);
        ResetPswActivity reset = next(ResetPswActivity.class);

        type(reset, R.id.et_rp_tel, phone);
        click(reset, R.id.tv_rp_get_code);
        type(reset, R.id.et_rp_code, smsSent(reset, R.id.tv_rp_get_code, phone));
        type(reset, R.id.et_rp_login_psw, "second123");
        click(reset, R.id.tv_rp_finish);
        waitStarted(MainActivity.class);
        assertEquals(phone, UserInfoUtils.getCacheLoginUserInfo(app()).getPhone());
        assertEquals("201", UserDataManager.login(app(), "86", phone, "second123").getCode());
        // Once the password is replaced, the old one is refused with 422.
        assertEquals("422", UserDataManager.login(app(), "86", phone, "first123").getCode());
    }

    @Test
    public void userCentreShowsTheProfileAndLogsOut() {
        String phone = registerAndLogIn("abc12345");
        UserInfoActivity centre = open(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.login_ll).getVisibility());
        assertEquals(View.GONE, centre.findViewById(R.id.no_login_ll).getVisibility());
        assertEquals(phone, ((TextView) centre.findViewById(R.id.tv_ui_tel)).getText().toString());

        click(centre, R.id.login_out);
        Intent main = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Logging out restarts MainActivity with CLEAR_TASK set, so it starts in a fresh task.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(UserInfoUtils.isLogin(app()));
        assertNull(UserInfoUtils.getCacheLoginUserInfo(app()));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.et_login_tel, "13800000001");
        type(login, R.id.et_login_psw, "not-it");
        click(login, R.id.tv_login_sure);
        // The expected text is the message the server returns, not a local string resource.
        waitToast("Wrong user name or password");
        assertFalse(UserInfoUtils.isLogin(app()));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void anEmptyPhoneFieldIsAskedFor() {
        LoginActivity login = open(LoginActivity.class, new Intent(app(), LoginActivity.class));
        type(login, R.id.et_login_tel, "");
        type(login, R.id.et_login_psw, "secret123");
        click(login, R.id.tv_login_sure);
        // No wait is needed, because the empty field is rejected on the click itself, before any
        // request.
        assertEquals(app().getString(R.string.input_login_tel), ShadowToast.getTextOfLatestToast());

        RegisterActivity register = open(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
        click(register, R.id.tv_register_get_code);
        assertEquals(app().getString(R.string.input_tel), ShadowToast.getTextOfLatestToast());

        LoginWithCodeActivity withCode = open(LoginWithCodeActivity.class, new Intent(app(), LoginWithCodeActivity.class));
        click(withCode, R.id.tv_lwc_get_code);
        assertEquals(app().getString(R.string.input_tel), ShadowToast.getTextOfLatestToast());
        // Runs pending main-looper work first, so any delayed start would be queued before the
        // check that none happened.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void aPasswordTooShortIsRefusedBeforeAnythingIsSent() {
        String phone = newPhone();
        RegisterActivity register = open(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
        type(register, R.id.et_register_tel, phone);
        click(register, R.id.tv_register_get_code);
        type(register, R.id.et_register_code, smsSent(register, R.id.tv_register_get_code, phone));
        // Five characters are refused by the screen itself with the psw_length message.
        type(register, R.id.et_register_psw, "12345");
        click(register, R.id.tv_register_sure);
        assertEquals(app().getString(R.string.psw_length), ShadowToast.getTextOfLatestToast());

        // six characters are enough
        type(register, R.id.et_register_psw, "123456");
        click(register, R.id.tv_register_sure);
        waitStarted(MainActivity.class);

        ResetPswActivity reset = open(ResetPswActivity.class, new Intent(app(), ResetPswActivity.class));
        type(reset, R.id.et_rp_tel, phone);
        // No code is sent for the reset; the short password is refused before the code matters.
        type(reset, R.id.et_rp_code, "1234");
        type(reset, R.id.et_rp_login_psw, "abc");
        click(reset, R.id.tv_rp_finish);
        assertEquals(app().getString(R.string.psw_length), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongSmsCodeShowsTheServersMessage() {
        LoginWithCodeActivity withCode = open(LoginWithCodeActivity.class, new Intent(app(), LoginWithCodeActivity.class));
        type(withCode, R.id.et_lwc_tel, "13800000001");
        click(withCode, R.id.tv_lwc_get_code);
        // Picks a code that differs from the one sent, whichever that is.
        String wrong = smsSent(withCode, R.id.tv_lwc_get_code, "13800000001").equals("0000") ? "1111" : "0000";
        type(withCode, R.id.et_lwc_code, wrong);
        click(withCode, R.id.tv_lwc_login);
        waitToast("Wrong verification code");
        assertFalse(UserInfoUtils.isLogin(app()));
    }
}
