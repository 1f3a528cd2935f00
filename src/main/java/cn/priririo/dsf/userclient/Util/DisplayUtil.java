package cn.priririo.dsf.userclient.Util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额、评分等显示格式
 */
public class DisplayUtil {

    /**
     * A money text with two decimals, rounded half up: "12.5" gives "12.50", "3" gives "3.00".
     * An empty value gives "0.00"; text that is not a number comes back unchanged.
     */
    public static String NumFormat(String num) {
        if (EmptyUtils.isEmpty(num) || "null".equals(num)) {
            return "0.00";
        }
        try {
            return new BigDecimal(num.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return num;
        }
    }

    //金额保留两位小数，null 显示 0.00
    public static String displayCashNumber(BigDecimal money) {
        if (money == null) {
            return "0.00";
        }
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    //金额取整数部分，如 10.00 显示 10
    public static String displayCashIntegerNumber(BigDecimal money) {
        if (money == null) {
            return "0";
        }
        return money.setScale(0, RoundingMode.DOWN).toPlainString();
    }

    //当前时间（秒）
    public static String getTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Whole minutes from start to end, both epoch seconds as text. Empty or non-numeric input
     * counts as 0.
     */
    public static long getGapMinutes(String startSeconds, String endSeconds) {
        return (toLong(endSeconds) - toLong(startSeconds)) / 60;
    }

    private static long toLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds a score down to the star steps shown: a value whose first digit is 1 to 4 and which
     * is not exactly that digit becomes that digit plus ".5" ("2.8" gives "2.5"); other values
     * come back unchanged ("4" stays "4", "5.0" stays "5.0").
     */
    public static String star_Number(String star_number) {
        String sub = star_number.substring(0, 1);
        String s = star_number;
        if (sub.contains("1") && !star_number.equals("1")) { // 一星半
            s = "1.5";
        } else if (sub.contains("2") && !star_number.equals("2")) { // 两星半
            s = "2.5";
        } else if (sub.contains("3") && !star_number.equals("3")) { // 三星半
            s = "3.5";
        } else if (sub.contains("4") && !star_number.equals("4")) { // 四星半
            s = "4.5";
        }
        return s;
    }

    //禁止输入表情等特殊字符，最多100字
    public static void noSpecial100(EditText editText) {
        noSpecial(editText, 100);
    }

    //禁止输入表情等特殊字符，最多50字
    public static void noSpecial50(EditText editText) {
        noSpecial(editText, 50);
    }

    private static void noSpecial(EditText editText, int maxLength) {
        editText.setFilters(new InputFilter[]{new NoSpecialFilter(), new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Drops emoji and other symbol characters (surrogate pairs, other-symbol class) from typed or
     * pasted text; letters, digits, CJK and punctuation pass.
     */
    private static class NoSpecialFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                boolean special = Character.isSurrogate(c) || Character.getType(c) == Character.OTHER_SYMBOL;
                if (special && sb == null) {
                    sb = new StringBuilder(source.subSequence(start, i));
                } else if (!special && sb != null) {
                    sb.append(c);
                }
            }
            return sb;
        }
    }
}
