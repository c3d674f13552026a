/*
 * Formats and parses times for display: millisecond durations become zero-padded clock strings,
 * epoch milliseconds become dates, and date strings become epoch milliseconds. The methods are
 * static and independent of each other, and the only shared state is the scratch array used by
 * approximately. Patterns with no explicit zone use the device's default zone and locale.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

  public static final long ONE_DAY = 24 * 60 * 60 * 1000L;
  public static final long ONE_HOUR = 60 * 60 * 1000L;
  public static final long ONE_MINUTES = 60 * 1000L;
  public static final long ONE_SECOND = 1000L;

  private static final String TAG = "TimeUtil";

  /**
   * Hours are not wrapped at 24 and are padded only to two digits, so 3723000 ms gives "01:02:03",
   * and with includeHour false 125000 ms gives "02:05".
   */
  public static String formatDuration(long durationMillis, boolean includeHour) {
    long hour = durationMillis / ONE_HOUR;
    long min = (durationMillis / ONE_MINUTES) % 60;
    long second = (durationMillis / ONE_SECOND) % 60;

    final StringBuilder str = new StringBuilder();
    if (hour > 0 || includeHour) {
      if (hour < 10) {
        str.append('0');
      }
      str.append(hour);
      str.append(':');
    }

    if (min < 10) {
      str.append('0');
    }
    str.append(min);
    str.append(':');

    if (second < 10) {
      str.append('0');
    }
    str.append(second);
    return str.toString();
  }

  public static String formatDuration(long durationMillis) {
    return formatDuration(durationMillis, false);
  }

  /**
   * Scratch digits shared by every call to approximately; each call overwrites all ten slots,
   * which is enough digits for any int.
   */
  private static int[] temp = new int[10];

  /**
   * Keeps the leading digit, or the two leading digits from 1000 up, and zeroes the rest: 456
   * gives 400; 1234 is split into digits 4,3,2,1 and returns 1000 + 200 = 1200; values below 10
   * come back unchanged.
   */
  private static int approximately(int ms) {
    boolean stepCount = false;
    if (ms >= 1000) {
      stepCount = true;
    }
    //ms < 10 直接返回
    if (ms < 10) {
      return ms;
    }
    //ms 转int数组
    for (int i = 0; i < temp.length; ++i) {
      temp[i] = ms % 10;
      ms /= 10;
    }

    int desire = 0;
    //估值
    for (int i = temp.length - 1; i >= 0; --i) {
      if (temp[i] == 0) {
        continue;
      }

      if (stepCount && i - 1 >= 0) {
        desire = temp[i] * (int) (Math.pow(10.0, i)) + temp[i - 1] * ((int) Math.pow(10.0, i - 1));
        break;
      }
      desire = temp[i] * (int) (Math.pow(10.0, i));
      break;
    }
    return desire;
  }

  public static boolean isSameDay(long fCurrentTime, long lCurrentTime) {
    // Adding the default zone's offset for each instant, daylight saving included, turns UTC
    // milliseconds into local wall-clock milliseconds, so dividing by one day counts local days.
    long fSeconds = fCurrentTime + TimeZone.getDefault().getOffset(fCurrentTime);
    long lSeconds = lCurrentTime + TimeZone.getDefault().getOffset(lCurrentTime);
    long fDays = fSeconds / (ONE_DAY);
    long lDays = lSeconds / (ONE_DAY);
    return fDays == lDays;
  }

  public static String formatTimeStamp(long timeStamp) {
    String date = "";
    try {
      Date d = new Date(timeStamp);
      date = new SimpleDateFormat("yyyy-MM-dd").format(d);
    } catch (Exception e) {
    }
    return date;
  }

  /**
   * Parses in the default zone; text that fails to parse yields 0.
   */
  public static long formatTimeStamp(String time) {
    SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    long times = 0;
    try {
      times = sdr.parse(time).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return times;
  }

  /**
   * The day count is unpadded and appears only when nonzero: 90061000 ms gives "1:01:01:01", while
   * 3661000 ms gives "01:01:01".
   */
  public static String formatDurationWithDays(long durationMillis) {
    long day = durationMillis / ONE_DAY;
    long hour = durationMillis / ONE_HOUR % 24;
    long min = (durationMillis / ONE_MINUTES) % 60;
    long second = (durationMillis / ONE_SECOND) % 60;

    final StringBuilder str = new StringBuilder();
    if (day > 0) {
      str.append(day);
      str.append(":");
    }
    if (hour < 10) {
      str.append('0');
    }
    str.append(hour);
    str.append(':');

    if (min < 10) {
      str.append('0');
    }
    str.append(min);
    str.append(':');

    if (second < 10) {
      str.append('0');
    }
    str.append(second);
    return str.toString();
  }

  /**
   * The fraction is the tenths digit, truncated: 3723456 ms gives "1:02:03.4", and 123456 ms gives
   * "02:03.4".
   */
  public static String durationFormat(long ms) {
    Formatter mFormatter = null;
    StringBuilder mFormatBuilder = null;
    int tenth = (int) ((ms / 100) % 10);
    int seconds = (int) (ms / 1000);
    int minutes = (seconds / 60) % 60;
    int hours = seconds / 3600;
    seconds = seconds % 60;
    mFormatBuilder = new StringBuilder();
    mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

    mFormatBuilder.setLength(0);
    if (hours > 0) {
      return mFormatter.format("%d:%02d:%02d.%1d", hours, minutes, seconds, tenth).toString();
    }

    return mFormatter.format("%02d:%02d.%1d", minutes, seconds, tenth).toString();
  }

  /**
   * The argument is an elapsed time in milliseconds, cut to whole minutes. Zero or one minute
   * reads as 1, 90 minutes gives 1 plus the singular hour text, 4320 minutes gives 3 plus the
   * plural day text, and 30 days or more gives an empty string.
   */
  public static String getTimeString(long timestamp) {
    long date = timestamp / 1000 / 60;
    if (date <= 1) {
      return 1 + LanguageUtils.getInstance().getString("gss_res_minute_ago");
    } else if (date < 60) {
      return date + LanguageUtils.getInstance().getString("gss_res_minutes_ago");
    } else if (date < 120) {
      return date / 60 + LanguageUtils.getInstance().getString("gss_res_hour_ago");
    } else if (date < 24 * 60) {
      return date / 60 + LanguageUtils.getInstance().getString("gss_res_hours_ago");
    } else if (date < 24 * 60 * 2) {
      return date / (24 * 60) + LanguageUtils.getInstance().getString("gss_res_day_ago");
    } else if (date < 24 * 60 * 30) {
      return date / (24 * 60) + LanguageUtils.getInstance().getString("gss_res_days_ago");
    } else {
      return "";
    }
  }

  /**
   * Reads the text as UTC, and 0 is returned if it does not parse.
   */
  public static long formatCommentTimeStamp(String time) {
    long times = 0;
    SimpleDateFormat sdr = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    try {
      SimpleDateFormat sdrGMT = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
      sdrGMT.setTimeZone(TimeZone.getTimeZone("UTC"));
      //得到0时区当前时间戳
      long s = sdrGMT.parse(time).getTime();
      //按本地时区格式化后重新解析
      sdr.setTimeZone(TimeZone.getDefault());
      // Formatting s in the default zone and parsing that text back in the same zone gives s
      // again, apart from local times that repeat at a daylight-saving change.
      times = sdr.parse(sdr.format(s)).getTime();
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return times;
  }
}
