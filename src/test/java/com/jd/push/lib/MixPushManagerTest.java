/*
 * Checks MixPushManager under Robolectric by watching side effects, not internals. A receiver
 * registered before each test records every callback as a line in calls. logged counts the request
 * lines the push service writes, initRequests counts INIT_SDK broadcasts, and runningProcesses
 * sets which app processes appear alive. Tests set the device maker through ShadowBuild and the
 * notification permission through the NotificationManager shadow. They then assert the exact
 * callback order, the stored tokens and how many requests were sent.
 */
package com.jd.push.lib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;

import com.jd.push.common.util.CommonUtil;
import com.jd.push.common.util.PushMessageUtil;
import com.jd.push.common.util.PushSPUtil;
import com.jd.push.miui.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MixPushManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();
    /**
     * Each callback appends one line, so a whole sequence is checked with one assertEquals.
     * onClickMessage also records how many report lines exist for its payload when it runs; the
     * expected reported=1 shows the click was reported before the app saw it.
     */
    private final MixPushMessageReceiver receiver = new MixPushMessageReceiver() {
        @Override
        public void onToken(Context context, String token, int rom) {
            calls.add("token " + token + " " + rom);
        }

        @Override
        public void onPushMessage(Context context, String message) {
            calls.add("push " + message);
        }

        @Override
        public void onClickMessage(Context context, String pushInfo, int type) {
            calls.add("click " + pushInfo + " " + type + " reported=" + logged("recordOpenPushInfo data=" + pushInfo));
        }

        @Override
        public void onMessageArrived(Context context, String msg) {
            calls.add("arrived " + msg);
        }
    };

    @Before
    public void registerReceiver() {
        app.registerReceiver(receiver, new IntentFilter(PushMessageUtil.ACTION_PUSH_MESSAGE), Context.RECEIVER_NOT_EXPORTED);
    }

    /** How many log lines contain the text. */
    private static int logged(String text) {
        // Counting, rather than testing presence, lets tests prove a request went out exactly once
        // or was not repeated.
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Idles the main looper so any token broadcast reaches the receiver before the test reads
     * calls.
     */
    private void register(String uuid) {
        MixPushManager.register(app, Service.class, uuid);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void runningProcesses(String... names) {
        List<ActivityManager.RunningAppProcessInfo> infos = new ArrayList<>();
        for (String name : names) {
            infos.add(new ActivityManager.RunningAppProcessInfo(name, Process.myPid(), null));
        }
        // Replaces the whole list, so a later call drops names given earlier.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(infos);
    }

    private int initRequests() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (PushMessageUtil.ACTION_INIT_SDK.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void attachBaseContextLoadsPresentConfigurationAndSkipsAbsentOnes() {
        MixPushManager.attachBaseContext(app);
        // The miui Configuration exists in the test sources and is built with the context. The
        // vivo one does not exist, and a single log line naming it is all its failed load leaves.
        assertSame(app, Configuration.context);
        assertEquals(1, logged("com.jd.push.vivo.Configuration"));
    }

    @Test
    public void registerOnPlainDeviceBroadcastsOwnTokenAndStartsPushService() {
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // This form takes no custom uuid, so the token is the generated one that makeDeviceToken
        // returns below.
        MixPushManager.register(app, Service.class);
        shadowOf(Looper.getMainLooper()).idle();
        String token = CommonUtil.makeDeviceToken(app);
        // The default maker is none RomUtil knows, so only the own channel, rom 7, reports a
        // token.
        assertEquals(asList("token " + token + " 7"), calls);
        assertEquals(token, MixPushManager.getToken(app, 7));
        assertEquals(1, logged("registDevToken rom=7 token=" + token));
        assertEquals(Service.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(false, PushSPUtil.getInstance().get(app, "notification_flag", true));
    }

    @Test
    public void customUuidIsTheTokenAndAnEmptyOneKeepsIt() {
        register("uuid-1");
        // An empty uuid does not replace the stored one; the second registration still reports
        // uuid-1.
        register("");
        assertEquals(asList("token uuid-1 7", "token uuid-1 7"), calls);
    }

    @Test
    public void registerOnXiaomiWithModuleAsksItToInitFromTheMainProcessOnly() {
        // On Xiaomi with the miui module present, register reports no token itself and sends one
        // INIT_SDK request instead.
        ShadowBuild.setManufacturer("Xiaomi");
        register(null);
        assertEquals(asList(), calls);
        assertEquals(1, initRequests());
        // With only the :jdpush process listed, the main process counts as not running, so a
        // second register sends no new INIT_SDK.
        runningProcesses(app.getPackageName() + ":jdpush");
        register(null);
        assertEquals(1, initRequests());
    }

    @Test
    public void receiverDispatchesEachActionAndIgnoresOthers() {
        // Action 2 goes to onPushMessage, 6 to onClickMessage with type 0, 7 to onMessageArrived,
        // and 5 to onToken with the rom from the modle extra. The intent without a type reaches
        // none of them.
        receiver.onReceive(app, new Intent().putExtra("bc_push_app_action_type", 2).putExtra("bc_push_app_action_msg", "m"));
        receiver.onReceive(app, new Intent().putExtra("bc_push_app_action_type", 6).putExtra("bc_push_app_action_msg", "c"));
        receiver.onReceive(app, new Intent().putExtra("bc_push_app_action_type", 7).putExtra("bc_push_app_action_msg", "a"));
        receiver.onReceive(app, new Intent().putExtra("bc_push_app_action_type", 5).putExtra("bc_push_app_action_msg", "vt")
                .putExtra("bc_push_app_action_modle", 2));
        receiver.onReceive(app, new Intent().putExtra("bc_push_app_action_msg", "x"));
        assertEquals(asList("push m", "click c 0 reported=1", "arrived a", "token vt 2"), calls);
        assertEquals("vt", MixPushManager.getToken(app, 2));
    }

    @Test
    public void tokensPreferTheVendorTokenAndAnEmptyOneIsNotKept() {
        ShadowBuild.setManufacturer("Xiaomi");
        // Before any vendor token exists, getAllTokens and getDeviceToken both fall back to this
        // own-channel token.
        String own = CommonUtil.makeDeviceToken(app);
        assertEquals(own, MixPushManager.getAllTokens(app));
        assertEquals(own, MixPushManager.getDeviceToken(app));
        MixPushManager.registerDeviceToken(app, "vendor", 2);
        // An empty rom 2 token is dropped: the vendor token stays, and the single registDevToken
        // line shows it was never sent.
        MixPushManager.registerDeviceToken(app, "", 2);
        assertEquals(own + ",vendor", MixPushManager.getAllTokens(app));
        assertEquals("vendor", MixPushManager.getDeviceToken(app));
        assertEquals(1, logged("registDevToken"));
    }

    @Test
    public void bindingUsesTheVendorChannelOnlyWithAVendorTokenAndRebindsWhenOneArrives() {
        ShadowBuild.setManufacturer("Xiaomi");
        MixPushManager.bindClientId(app, "client");
        assertEquals(1, logged("bindClientId rom=7 clientId=client"));
        assertEquals(0, logged("bindClientId rom=2"));
        // A vendor token arriving triggers a second bind on rom 2 for the stored client id,
        // carrying that token.
        MixPushManager.registerDeviceToken(app, "vendor", 2);
        assertEquals(1, logged("bindClientId rom=2 clientId=client token=vendor"));
        MixPushManager.unBindClientId(app, "client");
        // Unbinding leaves the stored client id as an empty string, not a removed key, since the
        // default x is not returned.
        assertEquals("", PushSPUtil.getInstance().get(app, "clientId", "x"));
        assertEquals(1, logged("unBindClientId rom=7 clientId=client"));
        assertEquals(1, logged("unBindClientId rom=2 clientId=client token=vendor"));
    }

    @Test
    public void onResumeRestartsTheServiceOrReRegistersWhenThePermissionChanged() {
        ShadowBuild.setManufacturer("Xiaomi");
        MixPushManager.registerDeviceToken(app, "vendor", 2);
        MixPushManager.onResume(app);
        assertEquals(1, logged("registerPush"));
        runningProcesses(app.getPackageName(), app.getPackageName() + ":jdpush");
        MixPushManager.onResume(app);
        assertEquals(0, logged("sendRegistrationPage"));
        // After the permission changes, the next onResume sends the registration page and re-sends
        // the vendor token. The one after sees no change, giving counts of one and two, while
        // registerPush stays at one.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MixPushManager.onResume(app);
        MixPushManager.onResume(app);
        assertEquals(1, logged("sendRegistrationPage"));
        assertEquals(2, logged("registDevToken rom=2 token=vendor"));
        assertEquals(1, logged("registerPush"));
    }

    @Test
    public void clearNotificationCancelsOnVendorDevicesFromTheMainProcessOnly() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.notify(1, new Notification.Builder(app, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        MixPushManager.clearNotification(app);
        ShadowBuild.setManufacturer("Xiaomi");
        // On Xiaomi with only :jdpush listed, the main process is not seen as running, so the
        // notification survives until the main package process is listed.
        runningProcesses(app.getPackageName() + ":jdpush");
        MixPushManager.clearNotification(app);
        assertEquals(1, shadowOf(nm).size());
        runningProcesses(app.getPackageName());
        MixPushManager.clearNotification(app);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void connectionCallsReachThePushService() {
        MixPushManager.onDestory(app);
        // An empty client id reconnects without binding, while a non-empty one reconnects and
        // binds, giving two reConnect lines and one bindClientId.
        MixPushManager.resetConnect(app, "");
        MixPushManager.resetConnect(app, "client");
        MixPushManager.openPushInfo(app, "info");
        assertEquals(1, logged("disConnect"));
        assertEquals(2, logged("reConnect"));
        assertEquals(1, logged("bindClientId"));
        assertEquals(1, logged("recordOpenPushInfo data=info"));
    }
}
