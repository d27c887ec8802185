// Stand-in for Umeng analytics (com.umeng.analytics): app key and channel are only kept, nothing is sent.
package com.umeng.analytics;

public class AnalyticsConfig {
    static String appkey;
    static String channel;

    public static void setAppkey(String key) {
        appkey = key;
    }

    public static void setChannel(String ch) {
        channel = ch;
    }
}
