/*
 * Abstract receiver that reads an action code, rom and message from the intent extras and sends
 * them on to callbacks. Token actions 5 and 99 register the token through MixPushManager and call
 * onToken, 2 goes to onPushMessage, 6 records the open before onClickMessage, and 7 goes to
 * onMessageArrived. Subclasses must implement onClickMessage, onPushMessage and onToken.
 */
package com.jd.push.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jd.push.common.util.LogUtils;

public abstract class MixPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing action gives -1, which reaches the default case and is ignored; a missing rom
        // defaults to 7.
        int action = intent.getIntExtra("bc_push_app_action_type", -1);
        int rom = intent.getIntExtra("bc_push_app_action_modle", 7);
        String msg = intent.getStringExtra("bc_push_app_action_msg");
        LogUtils.getInstance().e(MixPushMessageReceiver.class.getSimpleName(), "action:" + action + "  msg:" + msg);

        switch (action) {
            // Cases 5 and 99 do the same two calls in opposite order; onToken runs even with an
            // empty token, which registerDeviceToken ignores.
            case 5:
                //在主进程执行注册操作（在这里也可以获得 服务accept）
                MixPushManager.registerDeviceToken(context,msg,rom);
                onToken(context,msg,rom);
                break;
            case 99:
                onToken(context,msg,rom);
                MixPushManager.registerDeviceToken(context,msg,rom);
                break;
            case 2:
                onPushMessage(context, msg);
                break;
            case 6:
                // A missing click type is passed on as 0.
                int clickType = intent.getIntExtra("bc_app_action_notification_click", 0);
                onClickMessageInternal(context, msg,clickType);
                break;
            case 7:
                onMessageArrived(context, msg);
                break;
            default:
                break;
        }
    }

    /**
     * The open is recorded before the subclass callback runs.
     */
    private void onClickMessageInternal(Context context, String msg,int type) {
        MixPushManager.openPushInfo(context,msg);
        onClickMessage(context, msg,type);
    }

    /**
     * Empty by default, so subclasses override it only if they need arrival events.
     */
    public void onMessageArrived(Context context, String message) {
    }

    public abstract void onClickMessage(Context context, String pushInfo,int type);

    public abstract void onPushMessage(Context context, String message);

    public abstract void onToken(Context context,String token,int rom);
}
