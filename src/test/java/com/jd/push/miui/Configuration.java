package com.jd.push.miui;

import android.content.Context;

/** A present vendor module for the tests: records the context it was loaded with. */
public class Configuration {
    public static Context context;

    public Configuration(Context context) {
        // Kept static so a test can read the context after the instance is gone.
        Configuration.context = context;
    }
}
