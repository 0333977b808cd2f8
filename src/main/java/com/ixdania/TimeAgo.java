package com.ixdania;

import java.util.Date;

/**
 * Relative time text, such as the "5 minutes ago" after "Read" under a chat message.
 */
public class TimeAgo {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private static final long[] UNITS = {365 * DAY, 30 * DAY, 7 * DAY, DAY, HOUR, MINUTE, SECOND};
    private static final String[] NAMES = {"year", "month", "week", "day", "hour", "minute", "second"};

    /**
     * The time between from and to in at most levels units, largest first. For example 90
     * minutes gives "1 hour ago" with levels 1 and "1 hour, 30 minutes ago" with levels 2. Less
     * than a second gives "just now".
     */
    public static String toRelative(Date from, Date to, int levels) {
        long diff = Math.abs(to.getTime() - from.getTime());
        StringBuilder text = new StringBuilder();
        int level = 0;
        for (int i = 0; i < UNITS.length && level < levels; i++) {
            long count = diff / UNITS[i];
            diff -= count * UNITS[i];
            if (count > 0) {
                if (text.length() > 0)
                    text.append(", ");
                text.append(count).append(' ').append(NAMES[i]).append(count == 1 ? "" : "s");
            }
            if (text.length() > 0)
                level++;
        }
        if (text.length() == 0)
            return "just now";
        return text.append(" ago").toString();
    }
}
