/*
 * Static helpers shared across the app for phone-number checks, date parsing and relative-time
 * text, dp-to-px conversion, image bounds, folder size and size formatting, Base64 file encoding,
 * installed-package lookup and age strings from month counts or birthdays. No fields are kept, so
 * each method works only on its arguments, the Context passed in, or the device clock. Parse and
 * I/O failures are caught and turned into a default value (empty string, -1, 0 or null) rather
 * than thrown, so callers must check for those defaults.
 */
package com.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.base.bean.BaseJsonResult;
import com.base.common.Constants;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class BaseUtils {
    // 判断是否为手机号
    public static boolean isMobile(String mobiles) {
        // Null or empty input is rejected before the regex; otherwise the trimmed text must be
        // exactly 11 digits, a 1 followed by one of 3, 4, 5, 7 or 8: "13812345678" passes,
        // "12812345678" fails.
        if (TextUtils.isEmpty(mobiles)) {
            return false;
        }
        String strPattern = "[1][34578]\\d{9}";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(mobiles.trim());
        return m.matches();
    }

    public static void writeError(BaseJsonResult<?> result) {
    }


    /**
     * 获取版本名称
     */
    public static String getVersion(Context context) {
        // Stays null if the package lookup throws, so callers get null rather than an exception.
        String version = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(),
                    0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public static String getResourcesString(Context context, int resourcesId) {
        return context.getResources().getString(resourcesId);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to nearest instead of truncating: 3dp at density
        // 1.5 is 4.5, plus 0.5 gives 5.0, cast to 5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Returns {width, height} in that order; when the file cannot be decoded, BitmapFactory sets
     * both out fields to -1.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();

		/**
         * 最关键在此，把options.inJustDecodeBounds = true;
		 * 这里再decodeFile()，返回的bitmap为空
		 * ，但此时调用options.outHeight时，已经包含了图片的高了
		 */
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options); // 此时返回的bitmap为null
		/**
		 *options.outHeight为原始图片的高
		 */
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Parses str with the pattern source and reprints it with target; a null str or a parse failure
     * gives an empty string.
     */
    public static String getDate(String str, String target, String source) {
        String date = "";
        if (str == null) {
            return date;
        }
        try {

            // The input pattern is the third parameter and the output pattern the second, so both
            // must be passed in that order.
            SimpleDateFormat sdf = new SimpleDateFormat(source);
            Date parsed = sdf.parse(str);
            SimpleDateFormat sdf1 = new SimpleDateFormat(target);
            date = sdf1.format(parsed);

        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * 将时间转换成毫秒
     */
    public static long getTime(String time, String pattern) {
        // -1 marks a parse failure; otherwise the result is epoch milliseconds, with the text read
        // in the device's default time zone, which SimpleDateFormat uses.
        long milliseconds = -1;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            Date date = sdf.parse(time);
            milliseconds = date.getTime();
        } catch (ParseException e) {
        }
        return milliseconds;
    }

    public static boolean getSDCardWorking(Context context) {
        // True only for MEDIA_MOUNTED; read-only mounts and every other state count as not
        // working. The context argument is not read.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取文件的缓存目录 APP/caCha
     */
    public static File getAPPChaCheFile(Context context){
        // Delegates to Universal Image Loader's StorageUtils, using the subdirectory name in
        // Constants.IMGE_PATH_SDCARD.
        return StorageUtils.getOwnCacheDirectory(context, Constants.IMGE_PATH_SDCARD);
    }


    /**
     * 通过秒得到时间的字符串
     */
    public static String getTime(int second) {
        // Formats a second count as mm:ss below one hour and hh:mm:ss from one hour on, padding
        // each field to two digits: 5 gives "00:05"; 75 gives m=1, s=15, "01:15"; 3725 gives h=1,
        // m=(3725-3600)/60=2, s=3725-3600-120=5, "01:02:05". Hours of 100 or more print with all
        // their digits.
        String time;
        if (second < 10) {
            time = "00:0" + second;
        } else if (second < 60) {
            time = "00:" + second;
        } else if (second < 60 * 60) {
            int m = second / 60;
            int s = second - m * 60;
            if (m < 10) {
                if (s < 10) {
                    time = "0" + m + ":0" + s;
                } else {
                    time = "0" + m + ":" + s;
                }
            } else {
                if (s < 10) {
                    time = m + ":0" + s;
                } else {
                    time = m + ":" + s;
                }
            }
        } else {
            int h = second / (60 * 60);
            int m = (second - h * 60 * 60) / 60;
            int s = second - h * 60 * 60 - m * 60;
            if (h < 10) {
                if (m < 10) {
                    if (s < 10) {
                        time = "0" + h + ":0" + m + ":0" + s;
                    } else {
                        time = "0" + h + ":0" + m + ":" + s;
                    }
                } else {
                    if (s < 10) {
                        time = "0" + h + ":" + m + ":0" + s;
                    } else {
                        time = "0" + h + ":" + m + ":" + s;
                    }
                }
            } else {
                if (m < 10) {
                    if (s < 10) {
                        time = h + ":0" + m + ":0" + s;
                    } else {
                        time = h + ":0" + m + ":" + s;
                    }
                } else {
                    if (s < 10) {
                        time = h + ":" + m + ":0" + s;
                    } else {
                        time = h + ":" + m + ":" + s;
                    }
                }
            }
        }
        return time;
    }

    public static String formatPrice(String price) {
        // Only strings with a dot after the first character are trimmed: "12.500" becomes "12.5",
        // "12.00" becomes "12." and then "12". "1200" and ".50" come back unchanged, as do null
        // and empty input.
        if (!TextUtils.isEmpty(price)) {
            if (price.indexOf(".") > 0) {
                price = price.replaceAll("0+?$", ""); //去掉后面无用的零
                price = price.replaceAll("[.]$", ""); //如小数点后面全是零则去掉小数点
            }
        }
        return price;
    }


    /**
     * Reads the whole file in one read sized by available(), then Base64-encodes it with DEFAULT
     * flags, which insert line breaks into the output. A missing file or read error is logged and
     * null is returned.
     */
    public static String UriToStringByBase64(String path) {
        // The stream is closed whether the read succeeds or fails.
        try (FileInputStream fin = new FileInputStream(path)) {
            //设置一个，每次 装载信息的容器
            int length = fin.available();
            byte[] buffer = new byte[length];
            //读取信息
            fin.read(buffer);
            //数据处理
            return Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;

    }

    // 判断一个APP是否安装
    public static boolean isAvilible(Context context, String pack) {
        // Collects every installed package name and then checks the list for pack, so each call
        // scans all installed packages. A null package list from the manager gives false.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> pName = new ArrayList<>();//用于存储所有已安装程序的包名
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(pack);//判断APP是否安装
    }

    /**
     * 取得文件夹大小
     */
    public static long getFolderSize(String folderPath) {
        // Sums file lengths, recursing into subdirectories. A path that does not exist gives 0. An
        // exception, such as listFiles returning null for a plain file or an unreadable directory,
        // is logged and the sum reached so far is returned.
        File f;
        long size = 0;
        try {
            f = new File(folderPath);
            if (f.exists()) {
                File flist[] = f.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        size = size + getFolderSize(flist[i].getPath());
                    } else {
                        size = size + flist[i].length();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Divides by 1024 until the next unit would fall below 1, then rounds half-up to two decimals:
     * 1536 gives 1.5, "1.50KB"; 5,242,880 gives 5, "5.00MB". Below 1024 the raw double is printed,
     * so 512 gives "512.0Byte".
     */
    public static String getFormatSize(double size) {
        String str;
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            str = size + "Byte";
        } else {

            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                // Going through Double.toString gives BigDecimal the double's short decimal form,
                // so 1.005 KB rounds to "1.01KB" rather than being rounded from its binary
                // expansion.
                BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
                str = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "KB";
            } else {

                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
                    str = result2
                            .setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toPlainString() + "MB";
                } else {

                    double teraBytes = gigaByte / 1024;
                    if (teraBytes < 1) {
                        BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
                        str = result3
                                .setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "GB";
                    } else {
                        BigDecimal result4 = new BigDecimal(teraBytes);
                        str = result4
                                .setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "TB";
                    }

                }

            }

        }
        return str;
    }
    public static String age2String(int age){
        // Treats age as a month count. An exact multiple of 12 shows as the previous year plus 12
        // months, which matches birthday2String's 1 to 12 month range, so
        // age2String(birthday2Month(b)) equals birthday2String(b). Examples: 25 gives "2岁1个月", 24
        // gives "1岁12个月", 0 gives "-1岁12个月".
        int year = age/12;
        int month = age % 12;
        if(month ==0){
            year-=1;
            month = 12;
        }
        return year+"岁"+month+"个月";
    }

    public static String birthday2String(String birthday) {
        String birString = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(birthday);
            Calendar cbirth = Calendar.getInstance();
            cbirth.setTime(date);

            Calendar calendar = Calendar.getInstance();
            // Compares only calendar years and months, ignoring days, and adds 1 so the current
            // month counts. Born in March, now in May of the same year: month = 4-2+1 = 3, giving
            // "0岁3个月". Born in May, now in March a year later: year = 1 and month = 2-4+1 = -1,
            // adjusted to year 0, month 11.
            int year = calendar.get(Calendar.YEAR) - cbirth.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) - cbirth.get(Calendar.MONTH) + 1;
            if (month <=0) {
                year-=1;
                month+=12 ;
            }
            birString = year + "岁"+month+"个月";
        } catch (ParseException e) {
            // A parse failure is logged and the empty string is returned.
            e.printStackTrace();
        }
        return birString;
    }

    public static int birthday2Month(String birthday) {
        int m = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = sdf.parse(birthday);
            Calendar cbirth = Calendar.getInstance();
            cbirth.setTime(date);

            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR) - cbirth.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) - cbirth.get(Calendar.MONTH) + 1;
            if (month <=0) {
                year-=1;
                month+=12 ;
            }
            // Same year and month arithmetic as birthday2String, collapsed to a total month count,
            // so 0 years 11 months gives 11. A parse failure leaves 0.
            m = year*12+month;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return m;
    }
    /**
     * 获取人性化的时间
     */
    public static String getDateString(String created_at) {
        // Parses created_at as "yyyy-MM-dd HH:mm:ss" and describes its age relative to now. Under
        // a minute, including future times where dt is negative, gives "1分钟前". Beyond that, whole
        // minutes, hours or days are truncated, so 150,000 ms gives "2分钟前". From 30 days on, the
        // timestamp is shown as "yyyy-MM-dd HH:mm". Any failure returns "".
        if (TextUtils.isEmpty(created_at)) {
            return "";
        }
        String dateStr = "";
        try {
// 将时间字符转为时间戳
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date created = sdf.parse(created_at);
            long newTime = created.getTime();
            long currTime = System.currentTimeMillis();

            long dt = currTime - newTime;

            if (dt < 60 * 1000) { // 小于1分钟
                dateStr = "1分钟前";
            } else if (dt < 60 * 60 * 1000) { // 小于1小时
                long i = dt / (60 * 1000);
                dateStr = i + "分钟前";
            } else if (dt < 24 * 60 * 60 * 1000) { // 小于1天
                long i = dt / (60 * 60 * 1000);
                dateStr = i + "小时前";
            } else if (dt < 30L * 24 * 60 * 60 * 1000) { // 小于1个月
                long i = dt / (24 * 60 * 60 * 1000);
                dateStr = i + "天前";
            } else {
                SimpleDateFormat sdf2 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm");
                dateStr = sdf2.format(created);
            }
        } catch (Exception e) {

        }
        return dateStr;
    }

}
