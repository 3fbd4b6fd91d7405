/*
 * Formats a millisecond count as minutes and seconds, and reads the current year from the default
 * Calendar.
 */
package com.elmetec.student.util;

import java.util.Calendar;
import java.util.Locale;

/**
 * 时间工具
 */
public class DateUtil {

    /**
     * 毫秒转 分:秒，如 65000 → 01:05
     */
    public String millisecondToTime(int millisecond) {
        // Integer division drops leftover milliseconds, and minutes do not wrap at an hour:
        // 3,725,000 ms gives 62:05.
        int seconds = millisecond / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }
}
