/*
 * Identifies the phone maker by comparing Build.MANUFACTURER against fixed names with case
 * ignored, using one check per maker. It also reads a major UI version from a system property.
 * That property is fetched by reflection on android.os.SystemProperties, which apps cannot call
 * directly; any failure there yields null, which becomes a version of -1.
 */
package cn.priririo.dsf.userclient.Util.permission.rom;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 判断手机厂商系统（按 Build.MANUFACTURER），各家的悬浮窗/自启动设置入口不同
 */
public class RomUtils {

    /**
     * A null manufacturer or no match gives false; passing several names covers a maker that
     * reports more than one value, as the 360 check does.
     */
    private static boolean isManufacturer(String... names) {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null) {
            return false;
        }
        for (String name : names) {
            if (manufacturer.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public static boolean checkIsMiuiRom() {
        return isManufacturer("Xiaomi");
    }

    public static boolean checkIsHuaweiRom() {
        return isManufacturer("HUAWEI");
    }

    public static boolean checkIsMeizuRom() {
        return isManufacturer("Meizu");
    }

    public static boolean checkIs360Rom() {
        return isManufacturer("QiKU", "360");
    }

    public static boolean checkIsOppoRom() {
        return isManufacturer("OPPO");
    }

    public static boolean checkIsVivoRom() {
        return isManufacturer("vivo");
    }

    /**
     * The MIUI major version from the system property ro.miui.ui.version.name ("V10" gives 10),
     * or -1 when it can't be read.
     */
    public static int getMiuiVersion() {
        String name = getSystemProperty("ro.miui.ui.version.name");
        if (name != null && name.startsWith("V")) {
            try {
                // A suffix that is not a plain integer, such as "V12.5", fails to parse and gives
                // -1.
                return Integer.parseInt(name.substring(1));
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
