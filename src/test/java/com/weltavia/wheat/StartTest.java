package com.weltavia.wheat;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.utils.UserInfoUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends JobTest {

    @Test
    public void guestStartOpensTheQuiz() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<LoaddingActivity> splash = Robolectric.buildActivity(LoaddingActivity.class).setup();
        idleUntil("main screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent next = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idleUntil("tourist id", () -> !UserInfoUtils.getTOURIST_ID(app).isEmpty());
        assertFalse(main.isFinishing());
    }
}
