/*
 * Converts between timestamps and formatted date strings in the default locale and time zone, and
 * records per-user events in default SharedPreferences. Event keys begin with the current account
 * uid. thisVersionDoneThis also adds the app version in front of the key.
 */
package com.bririrex.data.extra;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bririrex.data.UserAccount;
import com.bririrex.xiaokebao.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * 将指定格式的时间字符串转换成long的时间戳
     */
    public static long dateStringToTimestamp(String time, String format) {
            // Returns 0 when the string does not match the format, so a 0 result cannot tell a
            // parse failure from the epoch.
            long ret = 0;
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.getDefault());
            try {
                    Date d = f.parse(time);
                    ret = d.getTime();
            } catch (ParseException e) {
                    e.printStackTrace();
            } catch (Exception e) {

            }
            return ret;
    }

    public static String timeRangeToDateString(long time, String format) {
        // A time of 0 means the range is ongoing, shown as "至今" (until now).
        if(time == 0) return "至今";
        return timestampToDateString(time, format);
    }
    /**
     * 将long时间转换成所需格式的字符串
     */
    public static String timestampToDateString(long time, String format) {
            SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
            java.util.Date date = new java.util.Date(time);
            return formatter.format(date);
    }

    /**
     * Each call overwrites the stored time with now, so asking also records the event. On the
     * first call the stored value is 0, which formats to an epoch date, so the result is false.
     */
    public static boolean todayHasDoneThis(String event) {
        String key = generateEventKey(event);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        String lastTimeDay = TimeUtils.timestampToDateString(sp.getLong(key, 0), "yyyy-MM-dd");
        String nowDay = TimeUtils.timestampToDateString(System.currentTimeMillis(), "yyyy-MM-dd");
        sp.edit().putLong(key, System.currentTimeMillis()).commit();
        return lastTimeDay.equals(nowDay);
    }
    
    /**
     * Returns false the first time for a given user, version and event, and true on every later
     * call.
     */
    public static boolean thisVersionDoneThis(String event) {
        String key = MyApplication.appVersion + '_' + generateEventKey(event);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MyApplication.instance);
        boolean rlt = sp.getBoolean(key, false);
        sp.edit().putBoolean(key, true).commit();
        return rlt;
    }
    
    static String generateEventKey(String event) {
        return UserAccount.account.uid + '_' + event;
    }
    
    /**
     * Both times are cut to local midnight by formatting and parsing "yyyy-MM-dd", and their
     * difference in seconds is then bucketed. A difference of 0 shows today with the clock time,
     * up to one day shows yesterday, up to two days shows the day before, and anything longer
     * shows whole days; for example, 259200 s gives "3天前".
     */
    public static String calcDaysFromNow(long time) {
        final long SECOND_PER_DAY = 3600 * 24;
        String today = timestampToDateString(System.currentTimeMillis(), "yyyy-MM-dd");
        String possibleYesterday = timestampToDateString(time, "yyyy-MM-dd");
        long todayTimeStamp = dateStringToTimestamp(today, "yyyy-MM-dd");
        long yesterdayTimeStamp = dateStringToTimestamp(possibleYesterday, "yyyy-MM-dd");
        long diffSeconds = (todayTimeStamp - yesterdayTimeStamp) / 1000;
        if (diffSeconds == 0) {
            return "今天" + timestampToDateString(time, "HH:mm:ss");
        }
        if (diffSeconds <= SECOND_PER_DAY) {
            return "昨天";
        }
        if (diffSeconds <= SECOND_PER_DAY * 2) {
            return "前天";
        }
        return diffSeconds / SECOND_PER_DAY + "天前";
    }
}
