package com.app.utils;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Makes user text with emoji safe for the server: encodeJava writes it as Java string escapes
 * (every character outside printable ASCII becomes a backslash-u escape, a backslash is doubled),
 * decodeJava turns such text back into the original characters.
 */
public class EmojiHandler {

    public static String encodeJava(String text) {
        if (text == null) {
            return "";
        }
        return StringEscapeUtils.escapeJava(text);
    }

    public static String decodeJava(String text) {
        if (text == null) {
            return "";
        }
        try {
            return StringEscapeUtils.unescapeJava(text);
        } catch (Exception e) {
            // A stray backslash that starts no valid escape: show the text as it came.
            return text;
        }
    }
}
