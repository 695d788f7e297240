/*
 * Concatenation helpers. The StringBuilder overloads append to the caller's builder and leave it
 * changed, so a builder used again still holds the earlier text.
 */
package app.text;

/**
 * String concatenation helpers.
 */
public final class StringBuilderHelper {

    private StringBuilderHelper() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(StringBuilder sb, int value, String s) {
        return sb.append(value).append(s).toString();
    }

    public static String appendToString(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
