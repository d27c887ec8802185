// Stand-in for Baidu push (com.baidu.android.pushservice): the debug switch is only kept.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
    static boolean debug;

    public static void enableDebugMode(Context context, boolean on) {
        debug = on;
    }
}
