package com.weltavia.wheat.music.view.impl;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一行歌词: 开始时间(毫秒) + 内容
 * <p>
 * strTime keeps the time tag as written (e.g. "01:02.50"), and LrcView draws it beside the row
 * while seeking. Rows sort by time.
 */
public class LrcRow implements Comparable<LrcRow> {
    public static final String TAG = "LrcRow";

    /**
     * One time tag: minutes, seconds and an optional fraction, e.g. [01:02.50] or [1:02:500].
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,3}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /** 开始时间的文字形式, 如 "01:02.50" */
    public String strTime;
    /** 开始时间, 毫秒 */
    public long time;
    /** 歌词内容 */
    public String content;

    public LrcRow() {
    }

    public LrcRow(String strTime, long time, String content) {
        this.strTime = strTime;
        this.time = time;
        this.content = content;
    }

    /**
     * Reads one lrc line. A line can carry several time tags that share one text, e.g.
     * "[00:10.00][01:20.00]text" gives two rows. Lines with no time tag (such as "[ti:title]")
     * and lines whose text is blank give no rows; null is returned for them.
     */
    public static List<LrcRow> createRows(String lrcLine) {
        if (lrcLine == null) {
            return null;
        }
        String line = lrcLine.trim();
        if (line.length() == 0 || line.charAt(0) != '[') {
            return null;
        }
        List<LrcRow> rows = new ArrayList<LrcRow>();
        List<String> tags = new ArrayList<String>();
        List<Long> times = new ArrayList<Long>();
        Matcher m = TIME_TAG.matcher(line);
        int end = 0;
        // 只认行首连续的时间标签
        while (m.find() && m.start() == end) {
            try {
                long minutes = Long.parseLong(m.group(1));
                long seconds = Long.parseLong(m.group(2));
                long millis = 0;
                String fraction = m.group(3);
                if (fraction != null) {
                    // "5" is 500 ms, "50" is 500 ms, "500" is 500 ms
                    millis = Long.parseLong(fraction);
                    if (fraction.length() == 1) {
                        millis *= 100;
                    } else if (fraction.length() == 2) {
                        millis *= 10;
                    }
                }
                times.add((minutes * 60 + seconds) * 1000 + millis);
                tags.add(line.substring(m.start() + 1, m.end() - 1));
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad time tag in: " + lrcLine);
            }
            end = m.end();
        }
        if (times.isEmpty()) {
            return null;
        }
        String content = line.substring(end).trim();
        if (content.length() == 0) {
            return null;
        }
        for (int i = 0; i < times.size(); i++) {
            rows.add(new LrcRow(tags.get(i), times.get(i), content));
        }
        return rows;
    }

    @Override
    public int compareTo(LrcRow another) {
        return time < another.time ? -1 : (time == another.time ? 0 : 1);
    }

    @Override
    public String toString() {
        return "[" + strTime + " " + time + "]" + content;
    }
}
