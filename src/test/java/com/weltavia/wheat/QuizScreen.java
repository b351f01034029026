package com.weltavia.wheat;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.weltavia.wheat.activity.LoaddingActivity;
import com.weltavia.wheat.activity.MainActivity;
import com.weltavia.wheat.fragment.AnswerFragment;
import com.weltavia.wheat.fragment.AnswerSubFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/** What the quiz tests read off the screen: the launcher start, the question page on show, the word list. */
final class QuizScreen {

    static final int[] OPTION_ROWS = {R.id.answer_a, R.id.answer_b, R.id.answer_c, R.id.answer_d};
    static final int[] OPTION_TEXTS = {R.id.tv_answer_a, R.id.tv_answer_b, R.id.tv_answer_c, R.id.tv_answer_d};

    private QuizScreen() {
    }

    /** Launches the app as a guest whose phone grants the permissions; returns the main screen once a question shows. */
    static MainActivity startAsGuest() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LoaddingActivity.class).setup();
        JobTest.idleUntil("main screen", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        Intent next = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        JobTest.idleUntil("first question", () -> !word(main).isEmpty());
        return main;
    }

    static ViewPager pager(MainActivity main) {
        return (ViewPager) answer(main).getView().findViewById(R.id.vpMain);
    }

    static AnswerFragment answer(MainActivity main) {
        return (AnswerFragment) main.list.get(1);
    }

    /** The question page on show. */
    static AnswerSubFragment page(MainActivity main) {
        ViewPager pager = pager(main);
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return (AnswerSubFragment) f;
    }

    static View pageView(MainActivity main) {
        AnswerSubFragment page = page(main);
        return page == null ? null : page.getView();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The word of the question on show ("" before one shows). */
    static String word(MainActivity main) {
        View v = pageView(main);
        return v == null ? "" : text(v, R.id.tv_answer_word);
    }

    /** The English meaning of each word of the stand-in's word list (what a user who knows the words knows). */
    static Map<String, String> meanings() {
        return column(6);
    }

    /** The sub category id of each word of the stand-in's word list. */
    static Map<String, String> categories() {
        return column(2);
    }

    private static Map<String, String> column(int c) {
        Map<String, String> out = new HashMap<>();
        try {
            for (String line : Files.readAllLines(new File("stubs/server/data/words.txt").toPath(), StandardCharsets.UTF_8)) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) {
                    String[] f = line.split("\\|");
                    out.put(f[1], f[c]);
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out;
    }
}
