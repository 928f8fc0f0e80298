/*
 * Stand-in for the push service and its server, which cannot be had here. Each call writes one
 * log line (tag JDPushManager) naming the request and arguments it would send to the push server;
 * registerPush also starts the push service class that MixPushManager.register stored.
 */
package com.jingdong.jdpush_new;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.jd.push.common.util.PushSPUtil;

public class JDPushManager {
    private static final String TAG = JDPushManager.class.getSimpleName();

    public static void registerPush(Context context) {
        String service = (String) PushSPUtil.getInstance().get(context, PushSPUtil.PUSH_SERVICE_KEY, "");
        Log.i(TAG, "registerPush package=" + context.getPackageName() + " service=" + service);
        if (!TextUtils.isEmpty(service)) {
            context.startService(new Intent().setClassName(context, service));
        }
    }

    public static void registDevToken(Context context, int rom, String token) {
        Log.i(TAG, "registDevToken rom=" + rom + " token=" + token);
    }

    public static void bindClientId(Context context, int rom, String clientId, String token) {
        Log.i(TAG, "bindClientId rom=" + rom + " clientId=" + clientId + " token=" + token);
    }

    public static void unBindClientId(Context context, int rom, String clientId, String token) {
        Log.i(TAG, "unBindClientId rom=" + rom + " clientId=" + clientId + " token=" + token);
    }

    public static void recordOpenPushInfo(Context context, String data) {
        Log.i(TAG, "recordOpenPushInfo data=" + data);
    }

    public static void disConnect(Context context) {
        Log.i(TAG, "disConnect package=" + context.getPackageName());
    }

    public static void reConnect(Context context) {
        Log.i(TAG, "reConnect package=" + context.getPackageName());
    }
}
