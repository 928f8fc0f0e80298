/*
 * Starts push for the vendor ROM the device reports and clears its notifications, choosing the
 * branch from RomUtil checks, often combined with a minimum Android version. registerPush first
 * stores the application in CommonUtil and calls JDPushManager.registerPush, and only then picks a
 * branch. A matched branch ends with PushMessageUtil.sendMsgToInitSdk; if no branch matches,
 * broadCastSelf sends the self-made device token instead. Some branches first call shouldInit, so
 * a process that is not the main package process returns before any init or clear message is sent.
 */
package com.jd.push.lib.Initialization;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.PushMessageUtil;
import com.jd.push.common.util.RomUtil;
import com.jingdong.jdpush_new.JDPushManager;

import java.util.List;

public class StartPush {

    private static final String TAG = StartPush.class.getSimpleName();

    /**
     * Fallback for devices with no matched vendor branch: sends the token from
     * CommonUtil.makeDeviceToken with action code 99 and rom 7, and never calls sendMsgToInitSdk.
     */
    private static void broadCastSelf(Context context){
        PushMessageUtil.sendMsgToAppBroadcast(context, 99,
                7, CommonUtil.makeDeviceToken(context));
        LogUtils.getInstance().e(TAG, "isRomChannel = false");
    }

    /**
     * Sends a clear request only when one ROM branch matches; any other device gets no call at
     * all, and a null application returns at once.
     */
    public static void clearNotifycation(Application application) {
        if (application == null) {
            return;
        }
        LogUtils.getInstance().e(TAG, "开始清除 通知 ："+RomUtil.getDevice());

        if (RomUtil.isEMUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //华为 push 配置
            LogUtils.getInstance().e(TAG, "华为设备...clear");
            PushMessageUtil.sendMsgToClearNotify(application);
        }else if (RomUtil.isMIUI() || RomUtil.isShark()) {
            LogUtils.getInstance().e(TAG, "小米设备...clear");
            // Only this branch checks the process, so in a secondary process the clear request is
            // skipped on these ROMs while other ROMs still send it.
            if (!shouldInit(application)) {
                return;
            }
            //小米push 配置
            PushMessageUtil.sendMsgToClearNotify(application);
        } else if (RomUtil.isFlyme()) {
            LogUtils.getInstance().e(TAG, "魅族设备...clear");
            PushMessageUtil.sendMsgToClearNotify(application);
        }else if(RomUtil.isVIVO()){
            LogUtils.getInstance().e(TAG, "VIVO设备...clear");
            PushMessageUtil.sendMsgToClearNotify(application);
        } else if (RomUtil.isOPPOOs() || RomUtil.isOnePlus()) {
            LogUtils.getInstance().e(TAG, "OPPO设备..clear.");
            PushMessageUtil.sendMsgToClearNotify(application);
        }
    }

    /**
     * Each vendor branch needs both the is…() check and, for most, a has…() check or version
     * floor; if one fails the next checks are tried, e.g. isVIVO() below P ends in the else branch
     * unless a later check matches.
     */
    public static void registerPush(Application application){
        if (application == null){
            return;
        }
        //设置上下文
        CommonUtil.setApplication(application);
        // 初始化推送服务。
        JDPushManager.registerPush(application);
        LogUtils.getInstance().e(TAG, "开始推送，推送设备：" + RomUtil.getDevice());
        // 分析 设备的型号和版本。
        if (RomUtil.isEMUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && RomUtil.hasEMUI()) {
            //华为 push 配置
            LogUtils.getInstance().e(TAG, "华为设备...");
        } else if (RomUtil.isMIUI() && RomUtil.hasMIUI()){
            LogUtils.getInstance().e(TAG, "小米设备...");
            // In a non-main process this return skips sendMsgToInitSdk, although
            // JDPushManager.registerPush above has already run.
            if (!shouldInit(application)) {
                return;
            }
        }else if(RomUtil.isFlyme() && RomUtil.hasFLYME()){
            //魅族 push 配置
            LogUtils.getInstance().e(TAG, "魅族设备...");
        }else if(RomUtil.isVIVO() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && RomUtil.hasVIVO()){
            //VIVO push 配置
            LogUtils.getInstance().e(TAG, "VIVO设备...");
        }else if(RomUtil.isOPPOOs() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && RomUtil.hasOPPO()){
            //OPPO push 配置
            LogUtils.getInstance().e(TAG, "OPPO设备...");
            if (!shouldInit(application)) {
                return;
            }
        }else if (RomUtil.isShark() && RomUtil.hasMIUI()) {
            //黑鲨 push 配置
            LogUtils.getInstance().e(TAG, "黑鲨设备...");
            if (!shouldInit(application)) {
                return;
            }
        } else if(RomUtil.isOnePlus() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && RomUtil.hasOPPO()){
            //一加 push 配置
            LogUtils.getInstance().e(TAG, "一加设备...");
            if (!shouldInit(application)) {
                return;
            }
        } else {
            //直接使用 自己的push的服务
            broadCastSelf(application);
            // Returns so the fallback path does not also send the vendor init message.
            return;
        }
        PushMessageUtil.sendMsgToInitSdk(application);
    }

    /**
     * Returns true only when some running process has both this pid and a name equal to the
     * package name, so a process such as package + ":jdpush" gets false; an empty process list
     * also gives false.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
