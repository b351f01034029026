/*
 * Finds web addresses in styled text and makes them tappable. One shared instance compiles the
 * pattern once. matcherResult adds each match's text and position to an instance list, and openUrl
 * puts a LinkClickableSpan over every entry in that list and then clears it. The list persists
 * between calls, so matches from a bare matcherResult call are also spanned by the next openUrl.
 */
package com.weltavia.wheat.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URLMatcher {
    /**
     * URL
     */
    private final static String REGULAR =
        "((((http[s]{0,1}|ftp)://)|www.)[a-zA-Z0-9.-]+.(com|net|cn|me|tw|fr|org|gov|edu|mil|biz|name|info|mobi|pro|cc|jp|uk|hk|travel|tv|fm)(:\\d+)?(/[a-zA-Z0-9.-~!@#$%^&*+?:_/=<>]*)?)|(wap.[a-zA-Z0-9.-]+.(com|cn|html)(:\\d+)?(/[a-zA-Z0-9.-~!@#$%^&*+?:_/=<>]*)?)";
    private static URLMatcher instance = new URLMatcher();
    /**
     * 正则表达式
     */
    private Pattern pattern = Pattern.compile(REGULAR);

    private ArrayList<Info> item = new ArrayList<Info>();

    /**
     * 单例
     *
     * @return
     */
    public static URLMatcher getInstance() {
        return instance;
    }

    public boolean isExistURL(Spanned str) {
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    /**
     * Returns the size of the whole accumulated list, not only the matches from this call.
     */
    public int matcherResult(Spanned str) {
        Matcher matcher = pattern.matcher(str);
        while (matcher.find()) {

            Info info = new Info();
            info.str = matcher.group(0);
            info.start = matcher.start();
            info.end = matcher.end();
            if (!item.contains(info)) {
                item.add(info);
            }
        }
        return item.size();
    }

    public SpannableString openUrl(Context context, TextView tv, Spanned str) {
        SpannableString spannableString = new SpannableString(str);

        int len = matcherResult(spannableString);
        if (spannableString != null && len > 0) {
            for (int i = 0; i < item.size(); i++) {
                spannableString.setSpan(new LinkClickableSpan(context, item.get(i).str), item.get(i).start, item.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The list is cleared only when matches were spanned.
            item.clear();
        }

        // The movement method is set even when there are no links; the spans need it to receive
        // taps.
        tv.setMovementMethod(LocalLinkMovementMethod.getInstance());

        return spannableString;
    }

    public class Info {

        public String str;
        public int start;
        public int end;

    }
}
