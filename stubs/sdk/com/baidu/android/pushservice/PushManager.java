// Stand-in for Baidu push (com.baidu.android.pushservice): there is no push cloud here, so work is
// only recorded; bind results, messages and notification clicks reach the app as the broadcasts
// PushMessageReceiver reads (see PushConstants).
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushManager {
    static String apiKey;
    static List<String> tags = new ArrayList<String>();
    static CustomPushNotificationBuilder notificationBuilder;

    public static void startWork(Context context, int loginType, String key) {
        apiKey = key;
    }

    public static void enableLbs(Context context) {
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public static void setTags(Context context, List<String> list) {
        tags = new ArrayList<String>(list);
    }
}
