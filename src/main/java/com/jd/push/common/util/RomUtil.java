package com.jd.push.common.util;

import android.os.Build;

/**
 * 设备厂商判断（按 Build.MANUFACTURER）与厂商推送模块是否存在的判断。
 */
public class RomUtil {

    public static boolean isEMUI() {
        return isMaker("huawei");
    }

    public static boolean isMIUI() {
        return isMaker("xiaomi");
    }

    public static boolean isFlyme() {
        return isMaker("meizu");
    }

    public static boolean isVIVO() {
        return isMaker("vivo");
    }

    public static boolean isOPPOOs() {
        return isMaker("oppo");
    }

    public static boolean isOnePlus() {
        return isMaker("oneplus");
    }

    public static boolean isShark() {
        return isMaker("blackshark");
    }

    private static boolean isMaker(String maker) {
        // Matching ignores case, so "Xiaomi" matches, but it is a whole-name match, not a
        // substring.
        return maker.equalsIgnoreCase(Build.MANUFACTURER);
    }

    // A vendor module is present when its configuration class, as listed in MixPushManager, loads.
    public static boolean hasEMUI() {
        // These names must match the vendor modules' packages exactly; only Huawei's sits under
        // v2.
        return hasClass("com.jd.push.emui.v2.Configuration");
    }

    public static boolean hasMIUI() {
        return hasClass("com.jd.push.miui.Configuration");
    }

    public static boolean hasFLYME() {
        return hasClass("com.jd.push.flyme.Configuration");
    }

    public static boolean hasVIVO() {
        return hasClass("com.jd.push.vivo.Configuration");
    }

    public static boolean hasOPPO() {
        return hasClass("com.jd.push.oppo.Configuration");
    }

    /**
     * Only ClassNotFoundException counts as absent; any other loading error propagates to the
     * caller.
     */
    private static boolean hasClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The device's rom number: 1 Huawei, 2 Xiaomi and Black Shark, 3 Meizu, 4 OPPO and OnePlus,
     * 5 vivo, 0 any other. 7, the library's own channel, is never a device.
     */
    public static int getDevice() {
        // This looks only at Build.MANUFACTURER. A Xiaomi device without the Xiaomi module still
        // gives 2.
        if (isEMUI()) {
            return 1;
        } else if (isMIUI() || isShark()) {
            return 2;
        } else if (isFlyme()) {
            return 3;
        } else if (isOPPOOs() || isOnePlus()) {
            return 4;
        } else if (isVIVO()) {
            return 5;
        }
        return 0;
    }
}
