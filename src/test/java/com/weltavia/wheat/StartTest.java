/*
 * Two start-up tests built on JobTest and the QuizScreen helpers. The first starts as a guest and
 * checks the state MainActivity opens in: the quiz tab, four visible options that include the
 * word's meaning, a numeric guest id, and the cache folders. The second refuses the phone-state
 * permission and answers the resulting dialog with its negative button. The splash must then
 * finish, and no started intent may lead to MainActivity.
 */
package com.weltavia.wheat;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.constant.ConstantParam;
import com.weltavia.wheat.utils.PermissionsRequestActivity;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.weltavia.wheat.QuizScreen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends JobTest {

    @Test
    public void guestStartOpensTheQuiz() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startAsGuest();
        assertFalse(main.isFinishing());
        // A checked answerRadioButton means the quiz tab is the one selected on entry.
        assertTrue(main.answerRadioButton.isChecked());

        // The first question: its word and four options, one of which is the word's meaning.
        View page = pageView(main);
        String word = word(main);
        List<String> options = new ArrayList<>();
        // Each id in OPTION_TEXTS must be visible before its text is collected. A hidden option
        // fails here, before the meaning check runs.
        for (int id : OPTION_TEXTS) {
            assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
            options.add(text(page, id));
        }
        // The failure message names the drawn word and its options. contains only proves that at
        // least one option equals the word's meaning from meanings().
        assertTrue(word + " " + options, options.contains(meanings().get(word)));

        // The guest's id from the server is kept (without its "-"), and the cache folders exist.
        String touristId = UserInfoUtils.getTOURIST_ID(app);
        // The pattern accepts "17" but rejects "-17" and the empty string, so a leading minus that
        // was kept would fail here.
        assertTrue(touristId, touristId.matches("[0-9]+"));
        assertTrue(new File(ConstantParam.VOICE_CACHE_DIR).isDirectory());
        assertTrue(new File(ConstantParam.IMAGE_SAVE_CACHE).isDirectory());
    }

    @Test
    public void refusedPermissionOffersTheSettingsOrExit() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoaddingActivity> splash = Robolectric.buildActivity(LoaddingActivity.class).setup();

        // The app asks for the permission; the user refuses.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionsRequestActivity.class.getName(), ask.getComponent().getClassName());
        PermissionsRequestActivity prompt = Robolectric.buildActivity(PermissionsRequestActivity.class, ask).setup().get();
        // Robolectric shows no system permission dialog, so the refusal is delivered by calling
        // the callback directly. It passes request code 0x50 and PERMISSION_DENIED for the single
        // permission.
        prompt.onRequestPermissionsResult(0x50, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Idling the main looper runs any work the callback posted, such as showing the dialog,
        // before the test looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.string_permission_failuer), shadowOf(dialog).getTitle().toString());
        // Pressing the negative button is the exit choice. The looper is idled again so its effect
        // is applied before isFinishing is checked.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        // Drains every intent still queued. An intent with no component, as an implicit action
        // has, is compared as null, so only an explicit start of MainActivity fails the test.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(MainActivity.class.getName().equals(started.getComponent() == null ? null
                    : started.getComponent().getClassName()));
        }
    }
}
