package com.jd.push.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送库的本地存储，所有值保存在同一个 SharedPreferences 文件里。
 */
public class PushSPUtil {
    /**
     * All keys share one file, so every key name the library uses must be unique.
     */
    private static final String SP_NAME = "jd_push_sp";
    /** Key of the push service class name, read when the push service is started. */
    public static final String PUSH_SERVICE_KEY = "push_service_name";
    private static final PushSPUtil INSTANCE = new PushSPUtil();

    public static PushSPUtil getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores a Boolean as a boolean and any other value as a String.
     */
    public void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Ints and other objects are stored as text. A null value becomes the string "null",
            // not a removed key.
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk in the background; readers in this process see the value at once.
        editor.apply();
    }

    /**
     * Returns the stored value typed as the default: a Boolean for a Boolean default, else a String.
     */
    public Object get(Context context, String key, Object defaultValue) {
        // The type of the default picks the getter. A key stored with the other type throws
        // ClassCastException, and so does a default that is neither Boolean nor String.
        if (defaultValue instanceof Boolean) {
            return sp(context).getBoolean(key, (Boolean) defaultValue);
        }
        return sp(context).getString(key, (String) defaultValue);
    }

    public void putPushService(Context context, String className) {
        put(context, PUSH_SERVICE_KEY, className);
    }
}
