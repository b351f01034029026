/*
 * Contract for a lyrics view that takes parsed rows with a duration, seeks by time, and reports to
 * a listener.
 */
package com.weltavia.wheat.music.view;

import com.weltavia.wheat.music.view.impl.LrcRow;

import java.util.List;

public interface ILrcView {
    public void setLrc(List<LrcRow> lrcRows, long durationMs);

    // 拖动到某时刻，即滚动到某行
    public void seekLrcToTime(long time);

    public void setListener(ILrcViewListener listener);
}
