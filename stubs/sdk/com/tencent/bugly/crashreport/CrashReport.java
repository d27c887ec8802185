// Stand-in for Bugly crash reporting (com.tencent.bugly.crashreport): crashes are logged with the
// user id and channel, then handed to the previous handler; nothing is uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static String userId;

    public static class UserStrategy {
        private String appChannel;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }
    }

    /**
     * The debug flag is ignored here; Bugly uses it to turn on its own debug logging.
     */
    public static void initCrashReport(Context context, final String appId, boolean debug, final UserStrategy strategy) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous != null && previous.getClass().getName().startsWith(CrashReport.class.getName())) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                Log.e("CrashReport", "crash app " + appId + " channel " + strategy.appChannel + " user " + userId, e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
