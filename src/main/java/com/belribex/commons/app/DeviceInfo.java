/*
 * Collects a one-time snapshot of device, display, memory, locale and app details and writes it
 * out as a JSON string. The static create method is the only way to build an instance. It fills
 * each field from Build, ActivityManager, Runtime, Locale, the package manager and display
 * resources, and uses small helpers to turn screen-layout bits into labels. toJson then writes
 * every field in a fixed order. The device ID comes from a native method, so the native library
 * must be loaded before create runs.
 */
package com.belribex.commons.app;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Instances come only from create, but the public fields can still be changed by callers after
 * creation.
 */
public class DeviceInfo {

    public String userDeviceId; //设备ID
    private String brand; //品牌 (e.g. htc)
    private String model; //型号（e.g. htc_e56ml_dtul)
    private String manufacturer; //制造厂商 (e.g. HTC)
    private String platformVersion; //平台版本号（String）(e.g. 4.1)
    private int apiLevel; //API level （Number e.g. 16)
    private String abi; //ABI: //armeabi //armeabi-v7a //x64 等
    private String supportedAbis; //多个ABI
    private String glesVersion; //Opengl ES版本
    private int maxMemory; //虚拟机的最大可用内存（MB）

    static {
        System.loadLibrary("Common");
    }

    private int largeMemory;
    private int width; //屏幕宽度
    private int height; //屏幕高度
    public String wxh; //屏幕分辨率（String 800x480)
    private float density; //屏幕密度（0.75/1.0/1.5）
    private int densityDpi; //屏幕密度（120/160/213）
    private int screenSizeFlag; // 屏幕尺寸，如特大、大、普通、小
    private String screenSizeDesc; // 屏幕尺寸，如特大、大、普通、小
    private int screenAspectFlag; // 长宽比不一样，如长、不长
    private String screenAspectDesc; // 长宽比不一样，如长、不长
    private long memory; //内存（MB）（e.g. 2000MB）
    private int cpuCores; //cpu个数
    private String language; //语言
    private String region; //区域    
    public String appVersion; //应用的版本号 (e.g. 1.0)
    /**
     * create never sets this field, so it stays null unless a caller assigns it before toJson.
     */
    public String appChannel; //应用的渠道号
    private String userId; //用户ID
    private String userName; //用户名称

    /**
     * Private so that create is the only factory.
     */
    private DeviceInfo() {
    }

    public static DeviceInfo create(Context context, String userId, String userName) {
        DeviceInfo info = new DeviceInfo();

        info.userDeviceId = native_getDeviceId(context);
        info.brand = android.os.Build.BRAND;
        info.model = Build.MODEL;
        info.manufacturer = Build.MANUFACTURER;
        info.platformVersion = Build.VERSION.RELEASE;
        info.apiLevel = Build.VERSION.SDK_INT;
        info.abi = Build.CPU_ABI;
        // Before Lollipop, SUPPORTED_ABIS is unavailable, so the list is built from CPU_ABI plus
        // CPU_ABI2 when CPU_ABI2 is non-empty.
        String[] abis = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            if (Build.CPU_ABI2 != null && !"".equals(Build.CPU_ABI2)) {
                abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            } else {
                abis = new String[]{Build.CPU_ABI};
            }
        }
        // Joins the ABIs with commas and then drops the trailing comma, e.g.
        // {"arm64-v8a","armeabi-v7a"} gives "arm64-v8a,armeabi-v7a,", which is trimmed to
        // "arm64-v8a,armeabi-v7a"; this relies on the array holding at least one entry.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < abis.length; i++) {
            sb.append(abis[i]);
            sb.append(",");
        }
        String joined = sb.toString();
        joined = joined.substring(0, joined.length() - 1);
        info.supportedAbis = joined;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        int v = activityManager.getDeviceConfigurationInfo().reqGlEsVersion;
        // reqGlEsVersion keeps the major version in the high 16 bits; the minor part here is taken
        // from the low 8 bits, so 0x00030001 becomes "3.1".
        info.glesVersion = (v >> 16) + "." + (v & 0xff);
        // Converts the VM heap limit from bytes to MB; when that gives zero or less, the per-app
        // memory class (already in MB) is used instead.
        info.maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L / 1024L);
        if (info.maxMemory <= 0) {
            info.maxMemory = activityManager.getMemoryClass();
        }
        info.largeMemory = activityManager.getLargeMemoryClass();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(mi);
            // totalMem is in bytes and only exists from Jelly Bean on; older devices get -1 as a
            // marker for an unknown value.
            info.memory = mi.totalMem / 1024 / 1024;
        } else {
            info.memory = -1;
        }
        info.cpuCores = Runtime.getRuntime().availableProcessors();
        info.language = Locale.getDefault().getLanguage();
        info.region = Locale.getDefault().getCountry();
        info.appVersion = getAppVersion(context);
        
        // Any failure while reading display metrics or configuration is swallowed, which leaves
        // width, height and density at 0 and the string fields such as wxh at null.
        try {
            Resources resources = context.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            info.width = displayMetrics.widthPixels;
            info.height = displayMetrics.heightPixels;
            info.wxh = info.width + "x" + displayMetrics.heightPixels;
            info.density = displayMetrics.density;
            info.densityDpi = displayMetrics.densityDpi;
            int screenLayout = resources.getConfiguration().screenLayout;
            // Masks screenLayout down to its size bits and its long-aspect bits, which the two
            // helpers then map to labels.
            info.screenSizeFlag = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            info.screenSizeDesc = getScreenSizeDesc(info.screenSizeFlag);
            info.screenAspectFlag = screenLayout & Configuration.SCREENLAYOUT_LONG_MASK;
            info.screenAspectDesc = getScreenAspectDesc(info.screenAspectFlag);
        } catch (Exception e) {
            //ignore
        }

        info.userId = userId;
        info.userName = userName;
        return info;
    }

    /**
     * Any value not listed, such as an undefined size, maps to "undefined".
     */
    private static String getScreenSizeDesc(int size) {
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return "xlarge";
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return "large";
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return "normal";
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return "small";
            default:
                return "undefined";
        }
    }

    private static String getScreenAspectDesc(int aspect) {
        switch (aspect) {
            case Configuration.SCREENLAYOUT_LONG_YES:
                return "long";
            case Configuration.SCREENLAYOUT_LONG_NO:
                return "notlong";
            default:
                return "undefined";
        }
    }

    /**
     * Returns the versionName of the running package, or "" if the package manager cannot find it.
     */
    private static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private static native String native_getDeviceId(Context context);

    /**
     * Builds the JSON by hand: numeric fields are written unquoted and string fields inside
     * quotes. A null string field appears as the text "null" inside quotes, because StringBuilder
     * appends null as "null".
     */
    public final String toJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{"); 
        sb.append("\"userDeviceId\":\"").append(userDeviceId).append("\"");
        sb.append(",\"brand\":\"").append(brand).append("\"");
        sb.append(",\"model\":\"").append(model).append("\"");
        sb.append(",\"manufacturer\":\"").append(manufacturer).append("\"");
        sb.append(",\"platformVersion\":\"").append(platformVersion).append("\"");
        sb.append(",\"apiLevel\":").append(apiLevel).append("");
        sb.append(",\"abi\":\"").append(abi).append("\"");
        sb.append(",\"supportedAbis\":\"").append(supportedAbis).append("\"");
        sb.append(",\"glesVersion\":\"").append(glesVersion).append("\"");
        sb.append(",\"maxMemory\":").append(maxMemory).append("");
        sb.append(",\"largeMemory\":").append(largeMemory).append("");
        
        sb.append(",\"width\":").append(width).append("");
        sb.append(",\"height\":").append(height).append("");
        sb.append(",\"wxh\":\"").append(wxh).append("\"");
        sb.append(",\"density\":").append(density).append("");
        sb.append(",\"densityDpi\":").append(densityDpi).append("");
        sb.append(",\"screenSizeFlag\":").append(screenSizeFlag).append("");
        sb.append(",\"screenSizeDesc\":\"").append(screenSizeDesc).append("\"");
        sb.append(",\"screenAspectFlag\":").append(screenAspectFlag).append("");
        sb.append(",\"screenAspectDesc\":\"").append(screenAspectDesc).append("\"");
        sb.append(",\"memory\":").append(memory).append("");
        sb.append(",\"cpuCores\":").append(cpuCores).append("");
        sb.append(",\"language\":\"").append(language).append("\"");
        sb.append(",\"region\":\"").append(region).append("\"");
        sb.append(",\"appVersion\":\"").append(appVersion).append("\"");
        sb.append(",\"appChannel\":\"").append(appChannel).append("\"");
        sb.append(",\"userId\":\"").append(userId).append("\"");
        sb.append(",\"userName\":\"").append(userName).append("\"");
        sb.append("}");
        return sb.toString();
    }
}
