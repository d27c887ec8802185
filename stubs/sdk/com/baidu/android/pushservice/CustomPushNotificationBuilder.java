// Stand-in for Baidu push (com.baidu.android.pushservice): holds the notification layout settings.
package com.baidu.android.pushservice;

/**
 * Values are only stored; unlike Baidu's builder, nothing here builds a notification from them.
 */
public class CustomPushNotificationBuilder {
    final int layoutId, iconId, titleId, textId;
    int flags, defaults, statusbarIcon, layoutDrawable;

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }

    public void setNotificationFlags(int f) {
        flags = f;
    }

    public void setNotificationDefaults(int d) {
        defaults = d;
    }

    public void setStatusbarIcon(int icon) {
        statusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        layoutDrawable = drawable;
    }
}
