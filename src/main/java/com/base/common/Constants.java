package com.base.common;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {
    /**
     * Server address without a trailing "/": the system property raldero.base_url, else the stub
     * server on this machine.
     */
    public static String BASE_URL = System.getProperty("raldero.base_url", "http://127.0.0.1:8080");
    /**
     * Absolute folder, ending in "/", for cut pictures and the image cache.
     */
    public static final String IMGE_PATH_SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath() + "/raldero/images/";
}
