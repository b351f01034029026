/*
 * Drives the user centre under Robolectric. Most tests log in, open a screen, type and click, then
 * check both the centre's labels and the cached login user. Child screens started for a result are
 * built from the intent the centre queued; returnResult hands their result back once they are
 * finishing, and that is how the centre sees the new value. idleUntil takes a label and a
 * condition that must come true before the test goes on. The QR tests feed a generated PNG through
 * the album picker, and one test drives the camera path through surface callbacks and a granted
 * permission.
 */
package com.weltavia.wheat;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.weltavia.wheat.activity.BindEmailActivity;
import com.weltavia.wheat.activity.EditNickNameActivity;
import com.weltavia.wheat.activity.EditTelActivity;
import com.weltavia.wheat.activity.SignActivity;
import com.weltavia.wheat.activity.UserInfoActivity;
import com.weltavia.wheat.activity.WebviewActivity;
import com.weltavia.wheat.barcode.qrcode.ScanQRCodeActivity;
import com.weltavia.wheat.barcode.qrcode.UnidentifiedQRCodeActivity;
import com.weltavia.wheat.model.LoginModel;
import com.weltavia.wheat.utils.UserInfoUtils;
import com.weltavia.wheat.view.mydatepicker.MonthView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import javax.imageio.ImageIO;

import static com.weltavia.wheat.AccountJobsTest.app;
import static com.weltavia.wheat.AccountJobsTest.click;
import static com.weltavia.wheat.AccountJobsTest.clickIn;
import static com.weltavia.wheat.AccountJobsTest.latestPopup;
import static com.weltavia.wheat.AccountJobsTest.newPhone;
import static com.weltavia.wheat.AccountJobsTest.next;
import static com.weltavia.wheat.AccountJobsTest.open;
import static com.weltavia.wheat.AccountJobsTest.registerAndLogIn;
import static com.weltavia.wheat.AccountJobsTest.smsSent;
import static com.weltavia.wheat.AccountJobsTest.type;
import static com.weltavia.wheat.AccountJobsTest.waitStarted;
import static com.weltavia.wheat.AccountJobsTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit the profile, daily sign-in, scan a QR code. */
public class ProfileJobsTest extends JobTest {

    /**
     * Logs in first so the centre opens with a cached login user, which the edit tests later read
     * back through UserInfoUtils.
     */
    private static UserInfoActivity loggedInCentre() {
        registerAndLogIn("abc12345");
        return open(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
    }

    /**
     * Replays a finished child's result into the screen that started it, as the system would on
     * return. getNextStartedActivityForResult takes the request off the queue, so it is the same
     * intent the caller only peeked at. Asserting isFinishing first means the code and data read
     * are the ones the child set before it closed.
     */
    private static void returnResult(Activity from, Activity screen) {
        assertTrue(screen.isFinishing());
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * A ClassCastException here means the id is not a TextView, and a NullPointerException means
     * the activity has no view with that id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // ------------------------------------------------------------------ profile

    @Test
    public void editNicknameAndLinker() {
        UserInfoActivity centre = loggedInCentre();
        click(centre, R.id.tv_ui_nick_name);
        // Peeking leaves the request queued, so returnResult can take the same intent later;
        // building the editor from it gives the editor the centre's extras.
        Intent request = shadowOf(centre).peekNextStartedActivityForResult().intent;
        EditNickNameActivity nick = open(EditNickNameActivity.class, request);
        type(nick, R.id.et_enn_nick_name, "Wheaty");
        click(nick, R.id.tv_enn_sure);
        // The test treats the editor finishing as the sign that the save went through; handing the
        // result back any earlier would carry nothing.
        idleUntil("nickname saved", nick::isFinishing);
        returnResult(centre, nick);
        assertEquals("Wheaty", text(centre, R.id.tv_ui_nick_name));
        assertEquals("Wheaty", UserInfoUtils.getCacheLoginUserInfo(app()).getNickname());

        // The linker row reuses the nickname editor and is opened from the intent the centre
        // queued for this row.
        click(centre, R.id.tv_ui_ling_ke);
        EditNickNameActivity linker = open(EditNickNameActivity.class, shadowOf(centre).peekNextStartedActivityForResult().intent);
        // The clock makes a new id on each run. For example, nanoTime 1234567890123 % 100000000 =
        // 67890123 gives w67890123: a letter and at most eight digits. The leading letter keeps it
        // clear of the rule, seen in profileRulesAreCheckedBeforeAnythingIsSent, that a linker may
        // not start with a digit.
        String id = "w" + System.nanoTime() % 100000000L;
        type(linker, R.id.et_enn_nick_name, id);
        click(linker, R.id.tv_enn_sure);
        idleUntil("linker saved", linker::isFinishing);
        returnResult(centre, linker);
        assertEquals(id, text(centre, R.id.tv_ui_ling_ke));
        assertEquals(id, UserInfoUtils.getCacheLoginUserInfo(app()).getLinker());
    }

    @Test
    public void editSexAndBirthday() {
        UserInfoActivity centre = loggedInCentre();
        click(centre, R.id.tv_ui_sex);
        // The sex row opens a dialog rather than a screen, so there is no result to hand back and
        // the centre updates its own label.
        Dialog sex = ShadowDialog.getLatestDialog();
        assertTrue(sex.isShowing());
        // performClick returns true only when a click listener ran, so this also checks that the
        // girl button reacts.
        assertTrue(sex.findViewById(R.id.rb_cs_girl).performClick());
        // Waits on the label; the cache is then checked for the code stored for girl, "2".
        idleUntil("sex saved", () -> app().getString(R.string.girl).equals(text(centre, R.id.tv_ui_sex)));
        assertEquals("2", UserInfoUtils.getCacheLoginUserInfo(app()).getGender());

        click(centre, R.id.tv_ui_birthday);
        // The birthday row shows a popup of three number wheels instead of a screen or a dialog.
        PopupWindow wheels = latestPopup();
        View root = wheels.getContentView();
        ((NumberPicker) root.findViewById(R.id.year)).setValue(1990);
        ((NumberPicker) root.findViewById(R.id.month)).setValue(5);
        ((NumberPicker) root.findViewById(R.id.day)).setValue(20);
        // The month 5 and day 20 set on the wheels come back zero-padded, so both the label and
        // the cache read 1990-05-20.
        clickIn(root, R.id.btnSubmit);
        // The popup is closed right after submit, before the label changes.
        assertFalse(wheels.isShowing());
        idleUntil("birthday saved", () -> "1990-05-20".equals(text(centre, R.id.tv_ui_birthday)));
        assertEquals("1990-05-20", UserInfoUtils.getCacheLoginUserInfo(app()).getBirthday());
    }

    @Test
    public void editPhoneWithAnSmsCodeAndBindAnEmail() {
        UserInfoActivity centre = loggedInCentre();
        click(centre, R.id.tv_ui_tel);
        EditTelActivity tel = open(EditTelActivity.class, shadowOf(centre).peekNextStartedActivityForResult().intent);
        // newPhone gives a number for this run, reused below to build the email.
        String phone = newPhone();
        type(tel, R.id.et_et_tel, phone);
        // Requesting a code first is needed; smsSent reads the code that went to this phone after
        // the get-code tap, and it is typed into the code field.
        click(tel, R.id.tv_et_get_code);
        type(tel, R.id.et_et_code, smsSent(tel, R.id.tv_et_get_code, phone));
        click(tel, R.id.tv_et_edit);
        idleUntil("phone saved", tel::isFinishing);
        returnResult(centre, tel);
        assertEquals(phone, text(centre, R.id.tv_ui_tel));
        assertEquals(phone, UserInfoUtils.getCacheLoginUserInfo(app()).getPhone());

        click(centre, R.id.tv_ui_bind_email);
        BindEmailActivity email = open(BindEmailActivity.class, shadowOf(centre).peekNextStartedActivityForResult().intent);
        // Built from the new phone, so the address changes between runs as well.
        String address = phone + "@mail.test";
        type(email, R.id.et_be_email, address);
        click(email, R.id.tv_be_sure);
        idleUntil("email saved", email::isFinishing);
        returnResult(centre, email);
        assertEquals(address, text(centre, R.id.tv_ui_bind_email));
        assertEquals(address, UserInfoUtils.getCacheLoginUserInfo(app()).getEmail());
    }

    @Test
    public void avatarFromAnAlbumPictureIsUploaded() throws Exception {
        UserInfoActivity centre = loggedInCentre();
        // Read before the pick so the wait below can tell when the cached avatar changes.
        LoginModel before = UserInfoUtils.getCacheLoginUserInfo(app());
        click(centre, R.id.header_view);
        // Choosing the album in the avatar popup must start an ACTION_PICK request.
        clickIn(latestPopup().getContentView(), R.id.tv_window_album);
        Intent pick = shadowOf(centre).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // Any readable picture will do; a QR picture is reused as a PNG in the cache directory.
        File picture = qrPicture("me");
        // Answers the pick as a gallery would: RESULT_OK with the file's URI as data.
        shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Waits until the cached avatar differs from the one read before the pick.
        idleUntil("avatar uploaded", () -> !before.getAvatar().equals(UserInfoUtils.getCacheLoginUserInfo(app()).getAvatar()));
        String avatar = UserInfoUtils.getCacheLoginUserInfo(app()).getAvatar();
        // The address itself is the assertion's message, so a failure shows what came back. It
        // must name this user's id and end in a version parameter.
        assertTrue(avatar, avatar.startsWith("http://avatar.example/v1/users/" + before.getId() + "/avatar?v="));
        // The picture popup must be closed once the upload is done.
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void profileRulesAreCheckedBeforeAnythingIsSent() {
        registerAndLogIn("abc12345");
        // Opened directly with mark 0 for the nickname rules and mark 1 for the linker rules, the
        // two modes checked below.
        EditNickNameActivity nick = open(EditNickNameActivity.class,
                new Intent(app(), EditNickNameActivity.class).putExtra("mark", 0));
        // Two characters trip the length rule. Comparing with the app's own string keeps the check
        // valid in any language.
        type(nick, R.id.et_enn_nick_name, "ab");
        click(nick, R.id.tv_enn_sure);
        assertEquals(app().getString(R.string.nick_name_length_less), ShadowToast.getTextOfLatestToast());

        EditNickNameActivity linker = open(EditNickNameActivity.class,
                new Intent(app(), EditNickNameActivity.class).putExtra("mark", 1));
        // A linker beginning with a digit is refused with the start rule.
        type(linker, R.id.et_enn_nick_name, "1abcdef");
        click(linker, R.id.tv_enn_sure);
        assertEquals(app().getString(R.string.input_linkers_start), ShadowToast.getTextOfLatestToast());

        BindEmailActivity email = open(BindEmailActivity.class, new Intent(app(), BindEmailActivity.class));
        type(email, R.id.et_be_email, "not-an-address");
        click(email, R.id.tv_be_sure);
        assertEquals(app().getString(R.string.email_style_error), ShadowToast.getTextOfLatestToast());
        // Finishing would mean a save went through, so none of the three screens may be finishing
        // after a refused input.
        assertFalse(nick.isFinishing() || linker.isFinishing() || email.isFinishing());

        // a top-level domain of more than four letters passes the rule
        type(email, R.id.et_be_email, "ann@mail.example");
        click(email, R.id.tv_be_sure);
        // This time the screen finishes, which shows the address got past the local rule.
        idleUntil("address taken", email::isFinishing);
    }

    // ------------------------------------------------------------------ sign-in

    @Test
    public void dailySignInByTappingToday() {
        UserInfoActivity centre = loggedInCentre();
        // The sign row starts the calendar screen, which next picks up.
        click(centre, R.id.ll_sign);
        SignActivity sign = next(SignActivity.class);
        // The count is read only once it is non-empty; this account has not signed in yet, so it
        // reads 0.
        idleUntil("days count", () -> !text(sign, R.id.days_count).isEmpty());
        assertEquals("0", text(sign, R.id.days_count));

        MonthView month = sign.findViewById(R.id.month_view);
        // Signing in happens by touching today's cell in the month grid, not by a button.
        tapToday(month);
        idleUntil("signed dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The dialog that appears after the tap must contain revert_time.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.revert_time));

        // A newly created screen loads the count again, and that is how the test sees the sign-in
        // was stored: 1 day.
        SignActivity again = open(SignActivity.class, new Intent(app(), SignActivity.class));
        idleUntil("days count", () -> !text(again, R.id.days_count).isEmpty());
        assertEquals("1", text(again, R.id.days_count));
    }

    private static void tapToday(MonthView month) {
        // The view must be laid out; with a zero size every tap would land at 0,0.
        assertTrue(month.getWidth() > 0 && month.getHeight() > 0);
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // The grid is taken as seven columns starting on Sunday, and the cell index is the weekday
        // of the 1st (Sunday = 0) plus today's day minus 1. Example: a month starting on a
        // Wednesday (DAY_OF_WEEK 4, offset 3), on the 17th, gives 3 + 16 = 19, which is row 2,
        // column 5.
        int index = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day - 1;
        // Aims at the middle of the column: column 5 on a 700-pixel-wide view gives (5 + 0.5) *
        // 100 = 550.
        float x = (index % 7 + 0.5f) * month.getWidth() / 7f;
        // The height is split into six rows, the most a month can span with a Sunday start; row 2
        // on a 600-pixel-high view gives 2.5 * 100 = 250.
        float y = (index / 7 + 0.5f) * month.getHeight() / 6f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap for the view's own touch
        // handling.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    // ------------------------------------------------------------------ QR codes

    /** A picture of a QR code holding the text, as a PNG file in the album. */
    private static File qrPicture(String content) throws Exception {
        // ZXing builds a matrix of at least 300 by 300. Each set bit becomes a black pixel and
        // each clear one a white pixel, giving an image the scanner's decoder can read.
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        // A random name keeps the pictures of repeated scans within one test apart.
        File file = new File(app().getCacheDir(), "album-" + UUID.randomUUID() + ".png");
        // ImageIO.write returns false when no PNG writer is found, so the test stops here instead
        // of passing a file that was never written.
        assertTrue(ImageIO.write(image, "png", file));
        return file;
    }

    /** Opens the scanner from the user centre and picks the picture of a QR code from the album. */
    private static ScanQRCodeActivity scanFromAlbum(String content) throws Exception {
        // Opens the centre without logging in; callers that need an account log in first.
        UserInfoActivity centre = open(UserInfoActivity.class, new Intent(app(), UserInfoActivity.class));
        click(centre, R.id.scanner);
        ScanQRCodeActivity scan = next(ScanQRCodeActivity.class);
        click(scan, R.id.tv_scan_album);
        // Only peeked, so the request stays queued on the scanner for receiveResult below.
        Intent pick = shadowOf(scan).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Takes one started intent off the application's queue, so the callers' later checks look
        // at what the scan result starts.
        shadowOf(app()).getNextStartedActivity();
        // Delivers the generated QR picture as the album's answer; decoding starts from here.
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(qrPicture(content))));
        return scan;
    }

    @Test
    public void scannedWebAddressOpensTheWebPage() throws Exception {
        // An http address in the code leads to the web view with the address as content_url, and
        // the scanner closes.
        ScanQRCodeActivity scan = scanFromAlbum("http://wheat.example/about");
        waitStarted(WebviewActivity.class);
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals("http://wheat.example/about", web.getStringExtra("content_url"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scannedLinkerCodeAsksToConfirmTheLogInOnTheOtherDevice() throws Exception {
        registerAndLogIn("abc12345");
        // A random UUID on each run, so the first confirmation is of a code never used before.
        String uuid = UUID.randomUUID().toString();
        // Text of the form linker_uuid=<uuid> is taken as a request to log in on another device.
        scanFromAlbum("linker_uuid=" + uuid);
        waitStarted(UnidentifiedQRCodeActivity.class);
        UnidentifiedQRCodeActivity confirm = next(UnidentifiedQRCodeActivity.class);
        // For a code it recognises, the page shows the ok block and hides the error block.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.ok_ll).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.error_ll).getVisibility());
        click(confirm, R.id.ok);
        waitToast(app().getString(R.string.login_success));
        assertTrue(confirm.isFinishing());

        // the code is used up: a second scan shows the server's message
        scanFromAlbum("linker_uuid=" + uuid);
        // (this request carries no language, so the stand-in answers in its default, Chinese)
        idleUntil("server's message", () -> java.util.Arrays.asList("This QR code was already used", "二维码已使用")
                .contains(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void otherScannedTextIsShownAsItIs() throws Exception {
        registerAndLogIn("abc12345");
        scanFromAlbum("Just some words");
        waitStarted(UnidentifiedQRCodeActivity.class);
        UnidentifiedQRCodeActivity shown = next(UnidentifiedQRCodeActivity.class);
        // Any other text lands on the same page with the roles swapped: the error block is shown,
        // holding the text exactly as read.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.error_ll).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.ok_ll).getVisibility());
        assertEquals("Just some words", text(shown, R.id.error_tv));
    }

    @Test
    public void aPictureWithoutACodeSaysSo() throws Exception {
        UserInfoActivity centre = loggedInCentre();
        click(centre, R.id.scanner);
        ScanQRCodeActivity scan = next(ScanQRCodeActivity.class);
        click(scan, R.id.tv_scan_album);
        Intent pick = shadowOf(scan).peekNextStartedActivityForResult().intent;
        // A new TYPE_INT_RGB image starts with every pixel zero, all black, so it holds no code.
        BufferedImage blank = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        File file = new File(app().getCacheDir(), "blank.png");
        ImageIO.write(blank, "png", file);
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        waitToast(app().getString(R.string.scan_qrcode_failure));
        // The failure toast leaves the scanner open.
        assertFalse(scan.isFinishing());
    }

    @Test
    public void cameraPathAsksForTheCameraAndOpensIt() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric reports no cameras until one is added; this registers a single back-facing
        // camera with id 0.
        ShadowCamera.addCameraInfo(0, back);
        ScanQRCodeActivity scan = open(ScanQRCodeActivity.class, new Intent(app(), ScanQRCodeActivity.class));
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's surface does not call back by itself, so surfaceCreated is called on each
        // registered callback; the permission request follows from it.
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        // not granted yet: the app asks for it
        assertNotNull(shadowOf(scan).getLastRequestedPermission());
        // The first permission asked for must be the camera.
        assertEquals(Manifest.permission.CAMERA, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Granting alone changes nothing until the activity's result callback runs, so it is
        // called directly with a granted answer.
        scan.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // the back camera is opened; Robolectric's surface has no frame to preview on, so the scanner says it
        // could not start the camera and stays open for the album
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(app().getString(R.string.open_camera_failure), ShadowToast.getTextOfLatestToast());
        assertFalse(scan.isFinishing());
    }
}
