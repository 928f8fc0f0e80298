/*
 * Runs a small app under Robolectric that wires the push library as a real app would and prints
 * each step. ExampleApp hands its base context to MixPushManager, then in onCreate registers
 * ExampleReceiver and registers with the library, naming ExamplePushService and a fixed uuid. The
 * single test then calls the library's public API in order: bind a client id, deliver a message
 * and a click as broadcasts, read tokens, resume an activity, clear notifications, unbind, shut
 * down. Receiver callbacks and the library's log lines go to the same output.
 */
package com.jd.push.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Looper;

import com.jd.push.common.util.PushMessageUtil;
import com.jd.push.lib.MixPushManager;
import com.jd.push.lib.MixPushMessageReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Example app under Robolectric: wires the library as an app does and prints what each job does.
 * Run it with {@code mvn -q test -Dtest=PushExample}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PushExample.ExampleApp.class)
public class PushExample {

    public static class ExampleApp extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            MixPushManager.attachBaseContext(base);
        }

        @Override
        public void onCreate() {
            super.onCreate();
            // The receiver is registered before register is called, so the token broadcast that
            // register can send finds a receiver. The test suite expects one with rom 7 on a
            // device without a vendor module.
            registerReceiver(new ExampleReceiver(), new IntentFilter(PushMessageUtil.ACTION_PUSH_MESSAGE),
                    Context.RECEIVER_NOT_EXPORTED);
            // The third argument is the custom uuid, which CommonUtil.makeDeviceToken prefers, so
            // the own-channel token printed by onToken is this string.
            MixPushManager.register(this, ExamplePushService.class, "example-uuid-0001");
        }
    }

    public static class ExamplePushService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public static class ExampleReceiver extends MixPushMessageReceiver {
        @Override
        public void onToken(Context context, String token, int rom) {
            System.out.println("app: onToken token=" + token + " rom=" + rom);
        }

        @Override
        public void onPushMessage(Context context, String message) {
            System.out.println("app: onPushMessage " + message);
        }

        @Override
        public void onClickMessage(Context context, String pushInfo, int type) {
            System.out.println("app: onClickMessage " + pushInfo + " type=" + type);
        }
    }

    @BeforeClass
    public static void logToStdout() {
        ShadowLog.stream = System.out;
    }

    /** Sends a message the way the push service does: a broadcast to the app's receiver. */
    private static void deliver(Context app, int action, String msg) {
        PushMessageUtil.sendMsgToAppBroadcast(app, action, 7, msg);
        // Under Robolectric, broadcasts wait on the main looper; idling it delivers this one
        // before the next step runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // Drains what startup queued, such as the token broadcast from register, so it prints
        // before the later steps.
        shadowOf(Looper.getMainLooper()).idle();
        MixPushManager.bindClientId(app, "user-42");
        deliver(app, 2, "{\"title\":\"hello\"}");
        deliver(app, 6, "{\"msgId\":\"m1\"}");
        System.out.println("app: getAllTokens=" + MixPushManager.getAllTokens(app));
        System.out.println("app: getDeviceToken=" + MixPushManager.getDeviceToken(app));
        MixPushManager.onResume(Robolectric.buildActivity(Activity.class).setup().get());
        MixPushManager.clearNotification(app);
        MixPushManager.unBindClientId(app, "user-42");
        MixPushManager.onDestory(app);
    }
}
