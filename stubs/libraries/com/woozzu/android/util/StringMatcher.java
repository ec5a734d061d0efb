// Stand-in for the IndexableListView library's matcher (no registry serves that library).
package com.woozzu.android.util;

import java.util.Locale;

public class StringMatcher {
    /** True when value holds keyword, letters compared without case. */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        return value.toUpperCase(Locale.ROOT).contains(keyword.toUpperCase(Locale.ROOT));
    }
}
