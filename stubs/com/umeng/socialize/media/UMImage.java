/*
 * Stand-in for the Umeng share/sign-in SDK: an image given by resource id.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
