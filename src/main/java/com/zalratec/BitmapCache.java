package com.zalratec;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.zalratec.utils.ImageUtils;

/**
 * 相册缩略图缓存：解码小图（优先缩略图，没有时用原图采样）并保存在内存中。
 * Decoding is done synchronously on the calling (UI) thread, so the callback also runs there.
 */
public class BitmapCache {

    /** Longest side of a decoded thumbnail, in pixels. */
    private static final int THUMB_SIZE = 200;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount() / 1024);
        }
    };

    /**
     * Shows the picture for item through callback.imageLoad(item, iv, bitmap, sourcePath); the
     * bitmap is null when neither path can be decoded.
     */
    public void displayBmp(ImageItem item, ImageView iv, String thumbPath, String sourcePath,
                           ImageCallback callback) {
        String path = !TextUtils.isEmpty(thumbPath) ? thumbPath : sourcePath;
        Bitmap bitmap = path == null ? null : cache.get(path);
        if (bitmap == null && path != null) {
            bitmap = ImageUtils.decodeSampled(path, THUMB_SIZE);
            if (bitmap == null && sourcePath != null && !sourcePath.equals(path)) {
                bitmap = ImageUtils.decodeSampled(sourcePath, THUMB_SIZE);
            }
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        if (callback != null) {
            callback.imageLoad(item, iv, bitmap, sourcePath);
        }
    }

    public interface ImageCallback {
        void imageLoad(ImageItem item, ImageView imageView, Bitmap bitmap, Object... params);
    }
}
