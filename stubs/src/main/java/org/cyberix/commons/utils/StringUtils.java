package org.cyberix.commons.utils;

/**
 * Stand-in for the host platform's string helper: only the members the project calls.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /** The number left-padded with zeros to nbChar characters ("42", 10 gives "0000000042"). */
    public static String getLongAsNChar(Long value, Integer nbChar) {
        String text = String.valueOf(value == null ? 0L : value);
        StringBuilder padded = new StringBuilder();
        for (int i = text.length(); nbChar != null && i < nbChar; i++) {
            padded.append('0');
        }
        return padded.append(text).toString();
    }
}
