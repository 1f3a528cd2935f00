/*
 * Orders strings so that those starting with an ASCII letter come first and all others after. Each
 * group is sorted by upper-cased text.
 */
package cn.priririo.dsf.userclient.Util;

import java.util.Comparator;
import java.util.Locale;

/**
 * 按拼音首字母排序，非字母开头的（#）排在最后
 */
public class ContactComparator implements Comparator<String> {

    @Override
    public int compare(String o1, String o2) {
        boolean letter1 = isLetter(o1);
        boolean letter2 = isLetter(o2);
        if (letter1 && !letter2) {
            return -1;
        }
        if (!letter1 && letter2) {
            return 1;
        }
        // Within one group the upper-cased text is compared, so "apple" and "Apple" tie.
        return o1.toUpperCase(Locale.ENGLISH).compareTo(o2.toUpperCase(Locale.ENGLISH));
    }

    private static boolean isLetter(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        // Only A–Z counts as a letter, so a leading Chinese character or digit falls into the
        // later group.
        char c = Character.toUpperCase(s.charAt(0));
        return c >= 'A' && c <= 'Z';
    }
}
