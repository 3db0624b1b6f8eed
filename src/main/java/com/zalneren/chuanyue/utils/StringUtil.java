/*
 * Static helpers for a mobile app: lenient string-to-number conversion, format checks, Unix
 * timestamp formatting, wall-clock times turned into epoch milliseconds, and network and Wi-Fi
 * status queries. The class holds no state of its own, so its methods can be called in any order.
 * Each longDate2String variant first passes its input through getLongDate, so callers may pass
 * seconds or milliseconds. getDrinkWater reuses longDate2String3 to build today's date before
 * parsing. Parse and format failures are swallowed and become null, 0 or the caller's default
 * rather than exceptions.
 */
package com.zalneren.chuanyue.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具
 */
public class StringUtil {

    /**
     * 拼接字符串
     */
    public static StringBuffer appendString(String str) {
        // Returns a new buffer holding only str, so callers can keep appending to it; a null str
        // is stored as the text "null".
        StringBuffer sb = new StringBuffer();
        sb.append(str);
        return sb;
    }

    /**
     * 检测字符串是否不为空
     */
    public static boolean isNotNull(String str) {
        // Does not trim, so " " counts as not null here, unlike isEmptyOrNull.
        return str == null || "".equals(str) ? false : true;
    }

    public static boolean isEmptyOrNull(String returnData) {
        // Trims first, so whitespace-only input such as "   " is treated as empty.
        if (returnData == null || "".equals(returnData.trim()))
            return true;
        else
            return false;
    }


    public static boolean checkPsw(String psw) {
        // Accepts 6 to 16 ASCII letters or digits and nothing else, so "abc123" passes while
        // "abc12" (too short) and "abc 123" (space) fail.
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z]{6,16}$");
        Matcher matcher = pattern.matcher(psw);
        return matcher.matches();
    }

    public static String formatVid(String _id) {
        // Left-pads to four digits by keeping the last four characters: "7" becomes "00007" and
        // then "0007", and "12345" keeps only "2345".
        String id = "0000" + _id;
        return id.substring(id.length() - 4);
    }

    public static String unformatVid(String _id) {
        // Reverses formatVid by parsing: "0007" gives 7 and then "7"; non-numeric input throws
        // NumberFormatException.
        int id = Integer.parseInt(_id);
        return String.valueOf(id);
    }

    public static String getString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuffer sb = new StringBuffer();
        String line = null;
        try {
            // readLine strips line terminators, so the lines are joined with no separator between
            // them.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the partial text is dropped and null is returned.
            return null;
        }
        return sb.toString();
    }

    /**
     * 邮箱
     *
     * @return 是否为邮箱，true是，false不是
     */
    public static boolean isEmail(String email) {
        if (null == email || email.trim().length() == 0)
            return false;
        Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static int toInt(String string, int defValue) {
        int ret = defValue;
        // Null or empty input returns defValue without parsing; text that does not parse, such as
        // "12a", also keeps defValue.
        if (string != null && (!string.equals(""))) {
            try {
                ret = Integer.parseInt(string);
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }

    public static float toFloat(String string, float defValue) {
        float ret = defValue;

        // Same fallback rule as toInt: null, empty or unparsable text yields defValue.
        if (string != null && !string.equals("")) {
            try {
                ret = Float.parseFloat(string);
            } catch (NumberFormatException e) {

            }
        }
        return ret;
    }

    public static long toLong(String string, long defValue) {
        long ret = defValue;
        if (string != null && (!string.equals(""))) {
            try {
                ret = Long.parseLong(string);
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }

    public static boolean toBoolean(String string, boolean defValue) {
        boolean ret = defValue;
        // parseBoolean never falls back: any non-empty text other than "true" in any case yields
        // false, so toBoolean("yes", true) returns false, and only null or "" returns defValue.
        if (string != null && (!string.equals(""))) {
            try {
                ret = Boolean.parseBoolean(string);
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }

    public static String arrayToString(String[] strArray) {
        String ret = "";
        if (strArray != null && strArray.length != 0) {
            StringBuffer s = new StringBuffer();
            int len = strArray.length;
            for (int i = 0; i < len; i++) {
                s.append(strArray[i]);
                // A comma goes after every element except the last, so {"a","b","c"} becomes
                // "a,b,c"; null elements appear as "null".
                if (i >= 0 && i < len - 1) {
                    s.append(",");
                }
            }
            ret = s.toString();
        }
        return ret;
    }

    public static boolean getOnlyWifi(Context ctx) {
        String prefname = "huatu";
        SharedPreferences sp = ctx.getSharedPreferences(prefname, Context.MODE_PRIVATE);
        // Reads the flag from a private preferences file; when it was never stored the result is
        // true.
        boolean bo = sp.getBoolean("isOnlyWifi", true);
        return bo;
    }

    public static boolean isWifiConnect(Context context) {
        boolean isWifiOn = false;

        WifiManager mWifiMng = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Reports the adapter state, not whether a network is joined; ENABLING counts as on, and
        // the unknown state and the two off states count as off.
        switch (mWifiMng.getWifiState()) {
            case WifiManager.WIFI_STATE_DISABLING:
                isWifiOn = false;
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                isWifiOn = false;
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                isWifiOn = true;
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                isWifiOn = true;
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                isWifiOn = false;
                break;
        }

        return isWifiOn;
    }


    public static boolean isNetConnected(Activity act) {
        // Goes through the application context; otherwise this is the same as the Context overload
        // below.
        ConnectivityManager manager = (ConnectivityManager) act.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            // True only when an active network exists and reports itself available; no active
            // network gives false.
            if (networkinfo != null && networkinfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    public static Bitmap readBitMap(InputStream inputstream) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and drops alpha, halving memory against ARGB_8888;
        // decodeStream returns null if the stream cannot be decoded.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        return BitmapFactory.decodeStream(inputstream, null, opt);
    }

    public static int[] Substring(String args) {
        int[] nums = new int[2];
        for (int i = 0; i < args.length(); ++i) {
            // A later "@" overwrites an earlier one, and both slots are set to its index until a
            // ":" is found.
            if (args.substring(i, i + 1).equals("@")) {
                nums[0] = i;
                nums[1] = i;
            }
            if (args.substring(i, i + 1).equals(":")) {
                // Stores the index just after the first ":" and stops: "a@b:c" gives [1, 4]; with
                // no "@" before it, "ab:c" gives [0, 3]; with neither character the result is [0,
                // 0].
                nums[1] = i + 1;
                break;
            }
        }
        return nums;
    }


    /**
     * 格式化时间戳(秒或毫秒),转换成日期(格式:yyyy-MM-dd E)
     */
    @SuppressLint("SimpleDateFormat")
    public static String longDate2String(long lngDate) {
        String strDate = null;
        try {
            // Seconds are scaled to milliseconds here; the result uses the device's default time
            // zone and locale, and null is returned if anything throws.
            lngDate = getLongDate(lngDate);
            Date date = new Date(lngDate);
            String strFormat = "yyyy-MM-dd E";
            DateFormat dateFormat = new SimpleDateFormat(strFormat);
            strDate = dateFormat.format(date);
        } catch (Exception e) {
        }
        return strDate;
    }


    /**
     * 格式化时间戳(秒或毫秒),转换成日期(格式:yyyy-MM-dd HH:mm E)
     */
    @SuppressLint("SimpleDateFormat")
    public static String longDate2String2(long lngDate) {
        String strDate = null;
        try {
            lngDate = getLongDate(lngDate);
            Date date = new Date(lngDate);
            String strFormat = "yyyy-MM-dd HH:mm E";
            DateFormat dateFormat = new SimpleDateFormat(strFormat);
            strDate = dateFormat.format(date);
        } catch (Exception e) {
        }
        return strDate;
    }

    @SuppressLint("SimpleDateFormat")
    public static String longDate2String4(long lngDate) {
        String strDate = null;
        try {
            lngDate = getLongDate(lngDate);
            Date date = new Date(lngDate);
            // "E" alone yields only the short weekday name in the default locale.
            String strFormat = "E";
            DateFormat dateFormat = new SimpleDateFormat(strFormat);
            strDate = dateFormat.format(date);
        } catch (Exception e) {
        }
        return strDate;
    }

    /**
     * 格式化时间戳(秒或毫秒),转换成日期(格式:yyyy-MM-dd)
     */
    @SuppressLint("SimpleDateFormat")
    public static String longDate2String3(long lngDate) {
        String strDate = null;
        try {
            lngDate = getLongDate(lngDate);
            Date date = new Date(lngDate);
            String strFormat = "yyyy-MM-dd";
            DateFormat dateFormat = new SimpleDateFormat(strFormat);
            strDate = dateFormat.format(date);
        } catch (Exception e) {
        }
        return strDate;
    }

    /**
     * 格式化时间戳(秒或毫秒),转换成时间(格式:HH:mm)
     */
    @SuppressLint("SimpleDateFormat")
    public static String longDate2String5(long lngDate) {
        String strDate = null;
        try {
            lngDate = getLongDate(lngDate);
            Date date = new Date(lngDate);
            String strFormat = "HH:mm";
            DateFormat dateFormat = new SimpleDateFormat(strFormat);
            strDate = dateFormat.format(date);
        } catch (Exception e) {
        }
        return strDate;
    }

    /**
     * 格式化时间戳(秒或毫秒),转换成时间(格式:MM-dd HH:mm)
     */
    @SuppressLint("SimpleDateFormat")
    public static String longDate2String6(long lngDate) {
        String strDate = null;
        try {
            lngDate = getLongDate(lngDate);
            Date date = new Date(lngDate);
            String strFormat = "MM-dd HH:mm";
            DateFormat dateFormat = new SimpleDateFormat(strFormat);
            strDate = dateFormat.format(date);
        } catch (Exception e) {
        }
        return strDate;
    }


    // 小于该值的时间戳视为秒,转换为毫秒
    private static long getLongDate(long lngDate) {
        // Any value below 10,000,000,000 is multiplied by 1000: 1,700,000,000 becomes
        // 1,700,000,000,000. Zero and negative inputs are scaled too.
        if (lngDate < 10000000000l) {
            lngDate *= 1000;
        }
        return lngDate;
    }


    public static long getDrinkWater(String time) {
        long day = 60 * 60 * 24 * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Builds today's date as "yyyy-MM-dd" and appends time, which must be "HH:mm", so the
        // combined text fits the parser's pattern.
        String formatDate = longDate2String3(System.currentTimeMillis());
        formatDate += " " + time;
        long firsttime = 0;
        try {
            Date d = sdf.parse(formatDate);
            firsttime = d.getTime();
            long cur_time = System.currentTimeMillis();
            // A time not later than now moves to the same time tomorrow: at 14:00, "08:30" gives
            // tomorrow 08:30, while "18:00" stays today; a parse failure returns 0.
            if (firsttime <= cur_time) {
                firsttime += day;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return firsttime;
    }

    public static long getAlarmFirstTime(String time) {
        // Expects "yyyy-MM-dd HH:mm" and returns epoch milliseconds in the default time zone, or 0
        // if parsing fails; SimpleDateFormat is lenient by default, so out-of-range fields roll
        // over instead of failing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long firsttime = 0;
        try {
            Date d = sdf.parse(time);
            firsttime = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return firsttime;
    }

    public static long getStringDate2Long(String time) {
        // Same as getAlarmFirstTime, but the text must include seconds.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long firsttime = 0;
        try {
            Date d = sdf.parse(time);
            firsttime = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return firsttime;
    }

    public static long getStringDate2Long2(String time) {
        // A date-only string parses to midnight at the start of that day in the default time zone;
        // 0 on failure.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long firsttime = 0;
        try {
            Date d = sdf.parse(time);
            firsttime = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return firsttime;
    }

    public static String getGender(String gender) {
        // gender must not be null; "1" and "2" map to two fixed labels, and any other value maps
        // to a third, default label.
        return gender.equals("1") ? "男" : gender.equals("2") ? "女" : "保密";
    }


}
