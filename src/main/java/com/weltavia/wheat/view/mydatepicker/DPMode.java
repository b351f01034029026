package com.weltavia.wheat.view.mydatepicker;

/**
 * 日期选择模式
 * <p>
 * SINGLE: a tap on a day reports that day at once. NONE: taps are ignored (display only).
 */
public enum DPMode {
    SINGLE, NONE
}
