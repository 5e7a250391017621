/*
 * Null-safe checks on any CharSequence.
 */
package com.elrolor.yunshllibrary.utils;

/**
 * Null-safe text checks.
 */
public class TextUtil {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == null || b == null) {
            // Two nulls count as equal, while null and non-null never do.
            return a == b;
        }
        // Compares content across CharSequence types, so a StringBuilder holding "ab" equals the
        // String "ab".
        return a.toString().equals(b.toString());
    }
}
