/*
 * Tells the device vendor from android.os.Build, ignoring case: Xiaomi and Huawei by manufacturer
 * only, Meizu by manufacturer or by a display build string containing "Flyme".
 */
package com.elrolor.hdbaselibrary.common.toast;

import android.os.Build;

/**
 * Which vendor ROM the device runs, from its build properties.
 */
public class OsInfoUtil {

    public static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean checkIsMeizuRom() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || (Build.DISPLAY != null && Build.DISPLAY.contains("Flyme"));
    }

    public static boolean checkIsHuaweiRom() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
