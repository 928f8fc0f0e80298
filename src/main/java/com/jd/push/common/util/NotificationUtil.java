/*
 * Asks the system NotificationManager whether this app may currently post notifications, reading
 * the setting again on each call.
 */
package com.jd.push.common.util;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtil {

    /**
     * 当前应用是否开启了通知权限。
     */
    public static boolean isNotificationOpen(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return nm.areNotificationsEnabled();
    }
}
