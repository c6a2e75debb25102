package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.Md5Utils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountManager;
import com.tencent.mtt.base.wup.WupConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The install's channel and user, local encryption of saved account data, and date, time and
 * window-brightness helpers.
 */
public class ChannelInfo {
    private static final String[] DAY_LABELS = {"today", "yesterday", "day before yesterday"};

    public static String getChannelId() {
        return WupConfig.getChannelId();
    }

    public static String getChannel() {
        return WupConfig.getChannel();
    }

    /** The signed-in account's id, "default_user" when nobody is signed in. */
    public static String getUserId() {
        return AccountManager.getCurrentUserKey();
    }

    public static UUID getUuid() {
        return UUID.randomUUID();
    }

    /** The key that data saved on this device is encrypted with: the MD5 of its Android ID. */
    private static byte[] localKey() {
        return Md5Utils.getMD5(DeviceUtils2.getDeviceId().getBytes());
    }

    public static byte[] encrypt(byte[] data) {
        return data == null ? null : new TeaCipher().encrypt(data, localKey());
    }

    public static byte[] decrypt(byte[] data) {
        return data == null ? null : new TeaCipher().decrypt(data, localKey());
    }

    /** A name a file can take: the MD5 of the given name. */
    public static String getLocalName(String name) {
        return Md5Utils.getMD5(name);
    }

    public static String getDomain(String url) {
        return UrlUtils.getHost(url);
    }

    public static String formatDate(long time, String pattern) {
        return formatDate(new Date(time), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTime(long time, String pattern) {
        return formatDate(time, pattern);
    }

    /** "yyyy-MM-dd HH:mm". */
    public static String formatTime(long time) {
        return formatDate(time, "yyyy-MM-dd HH:mm");
    }

    /** Today as "yyyyMMdd". */
    public static String getCurrentDate() {
        return formatDate(System.currentTimeMillis(), "yyyyMMdd");
    }

    /** "yyyy-MM-dd HH:mm:ss" (or "yyyy-MM-dd") in milliseconds; 0 when it can't be read. */
    public static long parseTime(String text) {
        if (text == null) {
            return 0;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim()).getTime();
            } catch (ParseException ignored) {
            }
        }
        return 0;
    }

    public static Calendar toCalendar(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c;
    }

    /** Midnight daysAgo days before today. */
    public static Calendar getDayStart(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return c;
    }

    /** The start of today in milliseconds. */
    public static long getDayBoundary() {
        return getDayStart(0).getTimeInMillis();
    }

    /** How many days before today the time lies: 0 today, 1 yesterday; negative in the future. */
    public static int getDayOffset(long time) {
        long start = getDayBoundary();
        if (time >= start) {
            return time < start + 86400000L ? 0 : -(int) ((time - start) / 86400000L);
        }
        return (int) ((start - time + 86399999L) / 86400000L);
    }

    /** The day's label first, then its date, for an offset from getDayOffset. */
    public static String[] getDayLabels(int offset) {
        String label = offset >= 0 && offset < DAY_LABELS.length ? DAY_LABELS[offset]
                : formatDate(getDayStart(offset).getTimeInMillis(), "yyyy-MM-dd");
        return new String[]{label, formatDate(getDayStart(offset).getTimeInMillis(), "yyyy-MM-dd")};
    }

    /** Year, month and day of the calendar as text. */
    public static String[] splitDate(Calendar day) {
        return new String[]{String.valueOf(day.get(Calendar.YEAR)), String.format(Locale.US, "%02d", day.get(Calendar.MONTH) + 1),
                String.format(Locale.US, "%02d", day.get(Calendar.DAY_OF_MONTH))};
    }

    /** True when now (in seconds) lies from start to end; 0 leaves that side open. */
    public static boolean isInTimeRange(int start, int end) {
        long now = System.currentTimeMillis() / 1000;
        return (start == 0 || now >= start) && (end == 0 || now <= end);
    }

    /** The window's brightness 0-255, or the system's when the window follows it. */
    public static int getWindowBrightness(Activity activity) {
        if (activity != null) {
            float b = activity.getWindow().getAttributes().screenBrightness;
            if (b >= 0) {
                return (int) (b * 255);
            }
            try {
                return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            } catch (Settings.SettingNotFoundException ignored) {
            }
        }
        return 128;
    }

    /** Sets the window's brightness 0-255; a negative value follows the system again. */
    public static void setWindowBrightness(Window window, int value) {
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = value < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : Math.max(1, Math.min(255, value)) / 255f;
        window.setAttributes(lp);
    }

    public static Integer getStatusBarColor(Activity activity) {
        return activity == null ? null : activity.getWindow().getStatusBarColor();
    }

    public static void setStatusBarColor(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
