package com.weltavia.wheat.music.view;

import com.weltavia.wheat.music.view.impl.LrcRow;

/**
 * Notified when a seek finishes, with the new row index and that row.
 */
public interface ILrcViewListener {
    /**
     * callback when Lrc Seek has finished
     */
    public void onLrcSeeked(int newPosition,LrcRow row);
}
