package com.weltavia.wheat.music.view.impl;

import android.util.Log;

import com.weltavia.wheat.music.view.ILrcBuilder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 解析整段lrc歌词, 得到按时间排序的歌词行
 */
public class DefaultLrcBuilder implements ILrcBuilder {
    static final String TAG = "DefaultLrcBuilder";

    /**
     * Returns the timed rows sorted by start time; null when the text is empty or holds no timed
     * line.
     */
    @Override
    public List<LrcRow> getLrcRows(String rawLrc) {
        Log.d(TAG, "getLrcRows by rawString");
        if (rawLrc == null || rawLrc.length() == 0) {
            Log.e(TAG, "getLrcRows rawLrc null or empty");
            return null;
        }
        // Some servers send the lyric with escaped line breaks.
        String text = rawLrc.replace("\\r\\n", "\n").replace("\\n", "\n");
        BufferedReader br = new BufferedReader(new StringReader(text));
        List<LrcRow> rows = new ArrayList<LrcRow>();
        String line;
        try {
            while ((line = br.readLine()) != null) {
                List<LrcRow> lrcRows = LrcRow.createRows(line);
                if (lrcRows != null && lrcRows.size() > 0) {
                    rows.addAll(lrcRows);
                }
            }
            // Stable sort: rows that share a time keep their order in the text.
            Collections.sort(rows);
        } catch (IOException e) {
            Log.e(TAG, "parse exceptioned", e);
            return null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
        return rows.size() > 0 ? rows : null;
    }
}
