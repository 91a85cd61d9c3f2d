/*
 * Holds processed bitmaps by string key in one lazily created, process-wide LruCache whose limit
 * is an eighth of the heap limit, counted in kilobytes.
 */
package com.zalratec.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 进程内图片缓存（单例），按 key 保存已处理好的图片，占用上限为可用内存的 1/8。
 */
public class ImageCache {

    private static ImageCache instance;

    private final LruCache<String, Bitmap> cache;

    private ImageCache() {
        // maxMemory is in bytes, so dividing by 1024 gives kilobytes, the same unit sizeOf uses.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The floor of 1 makes even tiny bitmaps count toward the limit.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public static synchronized ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    /**
     * Called from worker threads. A null key or bitmap (a failed decode) is ignored.
     */
    public void putCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            cache.put(key, bitmap);
        }
    }
}
