/*
 * Stand-in for the push service's message handler, which cannot be had here: each call writes
 * one log line (tag JDPushMsgParse) naming the request it would send to the push server.
 */
package com.jingdong.jdpush_new.datahandle;

import android.content.Context;
import android.util.Log;

public class JDPushMsgParse {
    private static final String TAG = JDPushMsgParse.class.getSimpleName();
    private static final JDPushMsgParse INSTANCE = new JDPushMsgParse();

    public static JDPushMsgParse getInstance() {
        return INSTANCE;
    }

    public void sendRegistrationPage(Context context) {
        Log.i(TAG, "sendRegistrationPage package=" + context.getPackageName());
    }
}
