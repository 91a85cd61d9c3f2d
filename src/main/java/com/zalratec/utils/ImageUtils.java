package com.zalratec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtils {

    /** Longest side of a standard-size picture, in pixels. */
    private static final int STANDARD_SIZE = 1280;

    /**
     * 按标准尺寸读取图片：先按 2 的幂采样，再缩放到最长边不超过 1280 像素。
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap initStandard(String path) {
        Bitmap bitmap = decodeSampled(path, STANDARD_SIZE);
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= STANDARD_SIZE) {
            return bitmap;
        }
        float scale = (float) STANDARD_SIZE / longest;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Decodes the file sampled down by powers of 2 while its longest side stays at least size.
     * Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampled(String path, int size) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int longest = Math.max(opts.outWidth, opts.outHeight);
        if (longest <= 0) {
            return null;
        }
        int sample = 1;
        while (longest / (sample * 2) >= size) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }
}
