package cn.priririo.dsf.userclient.Util;

/**
 * 输入过滤
 */
public class FilterUtil {

    /**
     * Keeps only ASCII letters and digits, so a password made of them comes back unchanged:
     * "abc123" stays, "abc 12!" gives "abc12".
     */
    public static String stringFilter(String str) {
        if (str == null) {
            return "";
        }
        return str.replaceAll("[^a-zA-Z0-9]", "");
    }
}
