/*
 * Static wrappers that build a LocaleList, a NotificationChannel and a Notification.Builder bound
 * to a channel, and set the display-cutout mode on window parameters. Each method only forwards
 * its arguments. These APIs need API levels 24, 26, 26 and 28, so a caller must check
 * Build.VERSION.SDK_INT first, as setLanguage in Utils does for LocaleList.
 */
package com.obsatra.android.birthdaycalendar.trail;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.LocaleList;
import android.view.WindowManager;

import java.util.Locale;

public final class ApiModelHelper {
    public static LocaleList newLocaleList(Locale[] localeArr) {
        return new LocaleList(localeArr);
    }

    public static NotificationChannel newNotificationChannel(String id, CharSequence name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Notification.Builder newBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }
}
