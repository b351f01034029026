package com.weltavia.wheat.view.mydatepicker;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 日历数据管理
 * <p>
 * Holds the days that get a decorated background, shared by every MonthView. Days are kept as
 * "yyyy-M-d" strings, the same form MonthView passes to DPDecor.
 */
public final class DPCManager {

    private static DPCManager sManager;

    private final Set<String> decorBG = new HashSet<String>();

    private DPCManager() {
    }

    public static synchronized DPCManager getInstance() {
        if (sManager == null) {
            sManager = new DPCManager();
        }
        return sManager;
    }

    /**
     * Adds the days to decorate; days already set stay. Entries that are not a full day (such
     * as "2024-3") simply never match a cell.
     */
    public synchronized void setDecorBG(List<String> days) {
        if (days == null) {
            return;
        }
        for (String day : days) {
            if (day != null) {
                decorBG.add(day.trim());
            }
        }
    }

    /**
     * 清除缓存的装饰日期
     */
    public synchronized void clearnDATE_CACHE() {
        decorBG.clear();
    }

    public synchronized boolean isDecorBG(int year, int month, int day) {
        return decorBG.contains(year + "-" + month + "-" + day);
    }
}
