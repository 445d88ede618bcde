/*
 * Picks a unit by threshold and formats with Locale.US, so the decimal mark is always a point.
 */
package com.renmetra.shared.thirdparty;

import java.util.Locale;

/**
 * Readable sizes.
 */
public class TextFormater {

    /**
     * A size in KB as text, such as "512KB", "1.5MB" or "2.0GB".
     */
    public static String getSizeFromKB(long kb) {
        if (kb < 1024) {
            return kb + "KB";
        } else if (kb < 1024 * 1024) {
            // 1536 KB gives "1.5MB"; 1048576 KB and above move on to GB.
            return String.format(Locale.US, "%.1fMB", kb / 1024.0);
        }
        return String.format(Locale.US, "%.1fGB", kb / (1024.0 * 1024.0));
    }
}
