/*
 * Static entry point the host app calls to set up mixed push, store tokens and bind clients.
 * attachBaseContext builds each vendor Configuration class listed in the static block by
 * reflection, and register then saves the push service name and notification state before running
 * StartPush.registerPush. Vendor tokens are saved in PushSPUtil under "rom_deviceToken" plus the
 * rom number and read back by getToken, getDeviceToken and getAllTokens. bindClientId and
 * unBindClientId save or clear "clientId" and forward to JDPushManager for channel 7 and, when a
 * vendor token is stored, for the device rom. registerDeviceToken rebinds a saved clientId, so a
 * bind done before the token arrived still reaches the vendor channel.
 */
package com.jd.push.lib;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.LogUtils;
import com.jd.push.common.util.NotificationUtil;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.common.util.RomUtil;
import com.jd.push.lib.Initialization.StartPush;
import com.jingdong.jdpush_new.JDPushManager;
import com.jingdong.jdpush_new.datahandle.JDPushMsgParse;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class MixPushManager {
    private final static String TAG = MixPushManager.class.getSimpleName();

    /**
     * Filled by the static block below when the class is initialised, so attachBaseContext always
     * sees all five names.
     */
    private static List<String> configurations = new ArrayList<>();
    /**
     * 按官方说明需要在基类Application.attachBaseContext中调用。
     * @param context
     */
    public static void attachBaseContext(Context context){
        // Each name is tried on its own: a class that is not on the classpath, or that has no
        // public (Context) constructor, throws; the exception is caught and logged, and the loop
        // goes on to the next name.
        for (int i = 0; i < configurations.size(); i++) {
            String clsName = configurations.get(i);
            try {
                Class<?> cls = Class.forName(clsName);
                // 获取构造参数为 ( Context ) 的构造器
                Constructor<?> ctr = cls.getConstructor(Context.class);
                // 调用构造方法，并传递构造参数
                ctr.newInstance(context);
            }catch (Exception e){
                LogUtils.getInstance().e("errror", "error class not found  : " + e.getMessage());
            }
        }
    }

    static {
        // 各厂商配置类通过反射按类名加载，类名不可改动。
        configurations.add("com.jd.push.emui.v2.Configuration");
        configurations.add("com.jd.push.miui.Configuration");
        configurations.add("com.jd.push.flyme.Configuration");
        configurations.add("com.jd.push.oppo.Configuration");
        configurations.add("com.jd.push.vivo.Configuration");
    }

    /**
     * 在App 的 oncreate中调用
     * @param application
     */
    public static void register(Application application,
                                Class<?> pushServiceClass){
        //记录推送服务类名。
        PushSPUtil.getInstance().putPushService(application, pushServiceClass.getName());

        // Saved so that onResume can later tell whether the user changed the notification
        // permission.
        boolean isOpen = NotificationUtil.isNotificationOpen(application);
        // 存住当前 开启状态
        PushSPUtil.getInstance().put(application, "notification_flag", isOpen);

        // 初始化push （各个厂商的流程不同）。
        try{
            // Any exception from start-up is caught and only a fixed message is logged, so the
            // host's onCreate carries on.
            StartPush.registerPush(application);
        }catch (Exception e){
            Log.e(TAG,"抱歉服务启动异常了");
        }
    }

    /**
     * A null or empty customUuid is not stored, so any value saved earlier stays in place.
     */
    public static void register(Application application,
                                Class<?> pushServiceClass,
                                String customUuid){
        // 存住当前 自定义uuid
        if (!TextUtils.isEmpty(customUuid)){
            PushSPUtil.getInstance().put(application, "push_cus_uuid_key", customUuid);
        }
        register(application, pushServiceClass);
    }

    /**
     * 推送点击后的反馈埋点
     * @param context
     * @param data
     */
    public static void openPushInfo(Context context,String data){
        //点击后上报反馈
        JDPushManager.recordOpenPushInfo(context,data);
    }

    /**
     * 清除通知的方法。
     * @param app
     */
    public static void clearNotification(Application app){
       StartPush.clearNotifycation(app);
    }

    /**
     * 启动服务的方法。
     * @param context
     */
    public static void onResume(Context context){
        String packageName = context.getPackageName();

        // The push service process name is the package name plus ":jdpush", e.g.
        // "com.example.app:jdpush".
        String pushProcessName = packageName+":jdpush";
        boolean isOpen = NotificationUtil.isNotificationOpen(context);

        // Defaults to true when register has never saved a flag.
        boolean oldOpen = (Boolean) PushSPUtil.getInstance().get(context, "notification_flag", true);
        LogUtils.getInstance().e(TAG, "progressName:"+pushProcessName+" isOpen："+isOpen+"  oldOpen："+oldOpen);
        // If the push process is gone it is simply registered again, and the saved flag is left
        // unchanged in that path.
        if(!CommonUtil.isProessRunning(context,pushProcessName)) {
            JDPushManager.registerPush(context);
        }else {
                // Example: saved true, user turns notifications off, isOpen is false; registration
                // and the token are sent again and false is saved, so the retry happens once per
                // change.
                if (isOpen != oldOpen) {
                    LogUtils.getInstance().e(TAG, "唤起服务 app的注册重试");
                    //先发服务的注册
                    JDPushMsgParse.getInstance().sendRegistrationPage(context);
                    //再发DT
                    // 如果有token，注册设备token
                    if (!TextUtils.isEmpty(getToken(context, RomUtil.getDevice())))
                        JDPushManager.registDevToken(context, RomUtil.getDevice(), getToken(context, RomUtil.getDevice()));
                    PushSPUtil.getInstance().put(context, "notification_flag", isOpen);
                }
            }
    }


    /**
     * 设备注册新的token。
     * @param context
     * @param token
     */
    public static void registerDeviceToken(Context context, String token, int rom) {
        // An empty or null token only logs; nothing is saved and nothing is bound.
        if (!TextUtils.isEmpty(token)){
            // Saved before registering so that getToken and the bind below read the new token.
            saveToken(context,token,rom);
            // 注册设备token
            JDPushManager.registDevToken(context , rom , token);
            LogUtils.getInstance().e(TAG, "厂商rom-dt注册");
            //再 查看bindata 是否存在，如果有则注册
            String bindData = (String) PushSPUtil.getInstance().get(context, "clientId", "");
            // A clientId saved by an earlier bindClientId is bound again, now with the vendor
            // token.
            if (!TextUtils.isEmpty(bindData)){
                bindClientId(context,bindData);
            }
        }else{
            Log.v(TAG,"注册失败:token是空的");
        }
    }

    private static void saveToken(Context context,String token,int rom){
        // Key is the prefix plus the rom number, e.g. rom 3 gives "rom_deviceToken3"; a new token
        // for the same rom replaces the old one.
        PushSPUtil.getInstance().put(context, "rom_deviceToken"+rom,token);
    }

    /**
     * 获取设备所有通道的tokens。
     * @param context
     * @return
     */
    public static synchronized String getAllTokens(Context context) {
        // Result is the self-made token, followed by a comma and the vendor token only when one is
        // stored, e.g. "A,B" or just "A".
        StringBuilder builder = new StringBuilder();
        //json发送的tag。
        builder.append(CommonUtil.makeDeviceToken(context));
        //获取厂商的tag
        String romToken = getToken(context, RomUtil.getDevice());
        if (!TextUtils.isEmpty(romToken)) {
            builder.append(",");
            builder.append(romToken);
        }
        return  builder.toString();
    }

    /**
     * 当前的设备推送通道token，优先厂商token。
     * @param context
     * @return
     */
    public static String getDeviceToken(Context context) {
        // Prefers the stored vendor token and falls back to the self-made token when none is
        // stored.
        String romToken = getToken(context, RomUtil.getDevice());
        if (TextUtils.isEmpty(romToken)){
            return CommonUtil.makeDeviceToken(context);
        }else{
            return romToken;
        }
    }

    /**
     * 获取厂商token。
     * @param context
     * @param rom
     * @return
     */
    public static String getToken(Context context,int rom) {
        // Returns "" when nothing is stored for that rom.
        return (String) PushSPUtil.getInstance().get(context, "rom_deviceToken" + rom, "");
    }

    /**
     * 推送 绑定。
     * @param context
     * @param bindata
     */
    public static void bindClientId(Context context, String bindata){
        try {
            // An empty bindata does nothing, so resetConnect with null only reconnects.
            if (!TextUtils.isEmpty(bindata)) {
                //每次绑定，保存 最新的 注册信息
                PushSPUtil.getInstance().put(context,"clientId",bindata);
                // json push
                JDPushManager.bindClientId(context, 7, bindata, null);
                    LogUtils.getInstance().e(TAG, "jdpush推送绑定");
                int rom = RomUtil.getDevice();
                // Rom values 0 and 6 get only the channel 7 binding above; other roms are bound
                // again only when a vendor token is stored.
                if (rom !=  0 && 6 !=  rom) {
                    String token = getToken(context, RomUtil.getDevice());
                    LogUtils.getInstance().e(TAG, "保存的厂商token="+token);
                    if (!TextUtils.isEmpty(token)){
                        LogUtils.getInstance().e(TAG, "jd厂商rom推送绑定");
                        JDPushManager.bindClientId(context, rom, bindata, token);
                    }
                }
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 推送 解除绑定接口。
     * @param context
     * @param bindata
     */
    public static void unBindClientId(Context context, String bindata){
        try {
            if (!TextUtils.isEmpty(bindata)) {
                //解绑时清空保存的注册信息
                PushSPUtil.getInstance().put(context,"clientId","");
                // json push
                JDPushManager.unBindClientId(context, 7, bindata, null);
                LogUtils.getInstance().e(TAG, "jdpush推送解绑");
                int rom = RomUtil.getDevice();
                if (rom !=  0 && 6 !=  rom) {
                    //rom push jd push
                    String token = getToken(context, RomUtil.getDevice());
                    //如果有厂商注册的Token,则 解绑定。
                    if (!TextUtils.isEmpty(token)) {
                        JDPushManager.unBindClientId(context, rom, bindata, token);
                        LogUtils.getInstance().e(TAG, "厂商rom推送解绑");
                    }
                }
            }
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static void onDestory(Context context){
        JDPushManager.disConnect(context);
    }


    /**
     * 更新服务接口。
     * @param context
     * @param data（可以为null）.
     */
    public static void resetConnect(Context context,String data){
        // Binds first, so a non-empty data value is saved and bound before the connection is
        // rebuilt.
        bindClientId(context,data);
        JDPushManager.reConnect(context);
    }
}
