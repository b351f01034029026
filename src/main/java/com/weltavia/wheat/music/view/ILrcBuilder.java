/*
 * Contract for turning raw lyric text into a list of LrcRow entries.
 */
package com.weltavia.wheat.music.view;

import com.weltavia.wheat.music.view.impl.LrcRow;

import java.util.List;

public interface ILrcBuilder {
    public List<LrcRow> getLrcRows(String rawLrc);
}
