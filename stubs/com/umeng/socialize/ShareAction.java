/*
 * Stand-in for the Umeng share/sign-in SDK: builds and sends a share. Nothing is sent anywhere;
 * open() reports onStart then onResult for the first platform of the display list.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private final Activity activity;
    private UMWeb media;
    private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        if (callback == null || displayList.length == 0) {
            return;
        }
        callback.onStart(displayList[0]);
        callback.onResult(displayList[0]);
    }
}
