package com.jd.push.common.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

/**
 * 推送库内部的广播与通知操作。
 */
public class PushMessageUtil {
    /** The action an app registers its MixPushMessageReceiver subclass for. */
    public static final String ACTION_PUSH_MESSAGE = "com.jd.push.action.PUSH_MESSAGE";
    /** The action asking the vendor module to start its SDK. */
    public static final String ACTION_INIT_SDK = "com.jd.push.action.INIT_SDK";

    /**
     * Broadcasts to the app's own receiver, with the extras MixPushMessageReceiver reads.
     */
    public static void sendMsgToAppBroadcast(Context context, int action, int rom, String msg) {
        // setPackage keeps the broadcast inside this app, which is why the receiver can be
        // registered not exported.
        Intent intent = new Intent(ACTION_PUSH_MESSAGE).setPackage(context.getPackageName());
        // These keys must match the ones MixPushMessageReceiver reads: action picks the callback,
        // and rom is handed to onToken.
        intent.putExtra("bc_push_app_action_type", action);
        intent.putExtra("bc_push_app_action_modle", rom);
        intent.putExtra("bc_push_app_action_msg", msg);
        context.sendBroadcast(intent);
    }

    public static void sendMsgToInitSdk(Context context) {
        context.sendBroadcast(new Intent(ACTION_INIT_SDK).setPackage(context.getPackageName()));
    }

    /**
     * Cancels every notification the app shows.
     */
    public static void sendMsgToClearNotify(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This cancels every notification of this app, including ones that did not come from push.
        nm.cancelAll();
    }
}
