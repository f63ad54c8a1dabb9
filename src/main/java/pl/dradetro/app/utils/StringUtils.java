/*
 * Null and the zero-length string both count as empty; a string of spaces counts as text.
 */
package pl.dradetro.app.utils;

public class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
