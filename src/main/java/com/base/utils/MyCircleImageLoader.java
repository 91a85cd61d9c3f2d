/*
 * Adapts Universal Image Loader's shared ImageLoader to the preview library's IZoomMediaLoader
 * contract. displayImage loads a bitmap by path and relays start, failure and completion to the
 * given MySimpleTarget, and clearMemory empties the loader's memory cache. It relies on that
 * shared ImageLoader having been initialised before these methods run.
 */
package com.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.raldero.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

/**
 * 图片加载器类
 *
 */
public class MyCircleImageLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(@NonNull Fragment context, @NonNull String path, @NonNull final MySimpleTarget<Bitmap> simpleTarget) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                simpleTarget.onLoadStarted();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the target gets the launcher icon, read from the fragment's
                // resources, as a placeholder. The fragment must still be attached when this
                // callback fires.
                simpleTarget.onLoadFailed(context.getResources().getDrawable(R.mipmap.ic_launcher));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                simpleTarget.onResourceReady(bitmap);
            }

            // Cancellation is not passed on, so in that case the target receives no final
            // callback.
            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Nothing is cancelled when the fragment stops; loads already started carry on.
     */
    @Override
    public void onStop(@NonNull Fragment context) {
    }

    @Override
    public void clearMemory(@NonNull Context c) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
    }
}
