package tv.belsario.utils;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * The first max characters of s; a null string gives "".
     */
    public static String subString(String s, int max) {
        if (s == null) {
            return "";
        }
        return s.length() <= max ? s : s.substring(0, max);
    }
}
