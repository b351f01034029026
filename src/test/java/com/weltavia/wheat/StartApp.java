/*
 * Starts the launcher under Robolectric with READ_PHONE_STATE already granted and prints the text
 * of the splash screen. It then waits, through JobTest's idleUntil, until the splash has asked for
 * a next activity. It builds MainActivity from that captured intent and prints its text once the
 * first question has rendered. The texts helper walks each screen's view tree, both for printing
 * and for the wait condition.
 */
package com.weltavia.wheat;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not one of the tests): starts the launcher under Robolectric against
 * the stand-in server, as a user whose phone grants the permissions, and prints what the first
 * screens show.
 */
public class StartApp extends JobTest {

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // The grant comes before the splash is built, so its permission check passes on the first
        // pass. With the permission refused, StartTest shows that the splash starts
        // PermissionsRequestActivity instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoaddingActivity splash = Robolectric.buildActivity(LoaddingActivity.class).setup().get();
        print("Splash (LoaddingActivity)", splash);
        // peekNextStartedActivity only looks at the queue. The intent stays there for
        // getNextStartedActivity on the next line, which removes it.
        idleUntil("main screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        // Robolectric records started activities but does not launch them. The recorded intent is
        // replayed into a new controller, so MainActivity receives whatever extras the splash put
        // in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // More than eight visible non-empty texts is the sign that the question page is filled in.
        // The count also includes any fixed labels that are already showing.
        idleUntil("first question", () -> texts(main.getWindow().getDecorView()).size() > 8);
        print("Main screen (MainActivity, quiz tab)", main);
    }

    private static void print(String title, Activity activity) {
        System.out.println("==== " + title + " ====");
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    /**
     * Walks the tree depth-first, taking a parent before its children and the children in index
     * order. A view that is not VISIBLE is dropped together with its whole subtree. TextView
     * subclasses such as buttons count too, but only when their text is non-empty.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
