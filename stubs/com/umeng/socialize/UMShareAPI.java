/*
 * Stand-in for the Umeng share/sign-in SDK: entry point for reading a platform's user profile.
 * There is no WeChat sign-in here; every request answers with one fixed stand-in account.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {

    /** Action code passed to UMAuthListener.onComplete for a profile request. */
    public static final int ACTION_GET_PROFILE = 2;

    /** The stand-in account returned for every profile request. */
    public static final String STANDIN_UNIONID = "standin-wx-unionid";
    public static final String STANDIN_OPENID = "standin-wx-openid";
    public static final String STANDIN_NAME = "微信用户";
    public static final String STANDIN_GENDER = "男";
    public static final String STANDIN_ICONURL = "http://standin.invalid/wx-avatar.png";

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Reports onStart, then onComplete with the stand-in profile map (keys unionid, openid,
     * name, gender, iconurl). Both are posted to the main thread, like the real asynchronous call.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(platform, ACTION_GET_PROFILE, profile());
                    }
                });
            }
        });
    }

    private static Map<String, String> profile() {
        Map<String, String> map = new HashMap<>();
        map.put("unionid", STANDIN_UNIONID);
        map.put("openid", STANDIN_OPENID);
        map.put("name", STANDIN_NAME);
        map.put("gender", STANDIN_GENDER);
        map.put("iconurl", STANDIN_ICONURL);
        return map;
    }
}
