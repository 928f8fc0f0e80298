package com.jd.push.common.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.UUID;

public class CommonUtil {
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * The own-channel (7) device token: the custom uuid given to register when there is one, else
     * a random uuid made once and stored, so it stays the same across calls and runs.
     */
    public static String makeDeviceToken(Context context) {
        PushSPUtil sp = PushSPUtil.getInstance();
        // The custom uuid is checked first, so a uuid given to register wins over the stored
        // random one. An empty custom uuid falls through to the stored one.
        String token = (String) sp.get(context, "push_cus_uuid_key", "");
        if (TextUtils.isEmpty(token)) {
            token = (String) sp.get(context, "push_device_uuid", "");
        }
        if (TextUtils.isEmpty(token)) {
            // A random uuid is made only when neither key holds one. apply updates the in-memory
            // preferences at once, so the next call in this process reads it back.
            token = UUID.randomUUID().toString();
            sp.put(context, "push_device_uuid", token);
        }
        return token;
    }

    /**
     * True when a running process of this app is named {@code processName}.
     */
    public static boolean isProessRunning(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            // Names must match exactly: "pkg:jdpush" running does not count as "pkg".
            if (processName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
