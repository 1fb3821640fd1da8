/*
 * Gathers app-wide URLs and paths, most of them resolved from string resources and the storage
 * helper while the class is statically initialised.
 */
package com.belribex.prettygirls.entity;

import com.cameras.prettygirls.R;
import com.belribex.prettygirls.PrettyGirlsApplication;
import com.belribex.commons.util.StorageUtil;

/**
 * Static fields here are set when the class first loads and read PrettyGirlsApplication.instance, so
 * the application must exist before any access.
 */
public class CommConfig {
    public static String APP_SHARE_URL = PrettyGirlsApplication.instance.getString(R.string.d3);
    public static String sAppHelpUrl = PrettyGirlsApplication.instance.getString(R.string.cq);
    /**
     * These are compile-time constants, so the compiler inlines them into the code that reads
     * them, and branches guarded by them can be dropped.
     */
    public static final boolean LEAK_CANARY_OPEN = false;
    public static final boolean BLOCK_CANARY_OPEN = false;
    public static final boolean DEBUG = false;
    public static final String FOLDER_CUT_STR = "2341";

    /**
     * Not final and starting empty, so other code can assign these at runtime. Readers see ""
     * until that happens.
     */
    public static String sAppMarketingUrl = "";
    public static String NOW_TS = "";

    public static String getDir() {
        return StorageUtil.getAppDir(PrettyGirlsApplication.instance);
    }

    // 默认文件位置
    public static final String SDCARD_PATH = getDir();

    /**
     * Static initialisers run in text order, so SDCARD_PATH must stay declared above this line;
     * otherwise this would read null and build "null/...".
     */
    public static final String SDCARDDIR_PATH = SDCARD_PATH + "/"
            + PrettyGirlsApplication.instance.getString(R.string.cm);

    /**
     * Builds the path fresh on each call from the fixed SDCARD_PATH and reads the resource string
     * each time.
     */
    public static String getApkPath() {
        return SDCARD_PATH + "/" + PrettyGirlsApplication.instance.getString(R.string.d4);
    }

    /**
     * Asks the application for its files directory on every call instead of caching it.
     */
    public static String getInternalPath() {
        return PrettyGirlsApplication.instance.getFilesDir().getAbsolutePath();
    }
}
