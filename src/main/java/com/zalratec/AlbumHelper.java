/*
 * Reads every image from the device's MediaStore and groups them by album name, keeping the result
 * on one shared instance. Callers call init with a Context first; without it the list holds only
 * an empty combined bucket. Each image goes into its album's bucket and into the combined one,
 * with a thumbnail path attached when MediaStore has one.
 */
package com.zalratec;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册数据（单例）：从 MediaStore 读取图片并按相册分组，结果缓存在内存中。
 * Index 0 of the bucket list is always the bucket named "all" holding every image.
 */
public class AlbumHelper {

    private static AlbumHelper instance;

    /**
     * Application context, so the shared instance does not hold on to an activity; null until init
     * runs.
     */
    private Context context;
    private List<ImageBucket> bucketList;

    private AlbumHelper() {
    }

    /**
     * Synchronized so two threads calling at once still get one instance.
     */
    public static synchronized AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * refresh true rereads MediaStore; false returns the cached list, reading it only the first
     * time. Images are newest first and buckets follow their newest image.
     */
    public synchronized List<ImageBucket> getImagesBucketList(boolean refresh) {
        // The method lock keeps two callers from building the list at once; all callers receive
        // the same cached list object.
        if (refresh || bucketList == null) {
            bucketList = buildBuckets();
        }
        return bucketList;
    }

    private List<ImageBucket> buildBuckets() {
        ImageBucket all = newBucket("all");
        LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<>();
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            // Thumbnails are read in one pass first, so each image looks up its thumbnail in a map
            // instead of querying once per image.
            HashMap<String, String> thumbnails = getThumbnails(cr);
            // Sorted by DATE_ADDED descending, so the first image put into a bucket is its newest,
            // which the album list uses as the cover.
            Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ImageItem item = new ImageItem();
                    item.imageId = cursor.getString(0);
                    item.imagePath = cursor.getString(1);
                    item.imageName = cursor.getString(2);
                    item.thumbnailPath = thumbnails.get(item.imageId);
                    String name = cursor.getString(3);
                    // Images without an album name are grouped together under an empty name.
                    if (name == null) {
                        name = "";
                    }
                    // LinkedHashMap keeps buckets in first-seen order, which with newest-first
                    // rows orders them by their newest image.
                    ImageBucket bucket = buckets.get(name);
                    if (bucket == null) {
                        bucket = newBucket(name);
                        buckets.put(name, bucket);
                    }
                    add(bucket, item);
                    add(all, item);
                }
                cursor.close();
            }
        }
        List<ImageBucket> list = new ArrayList<>();
        // The combined bucket goes first, so index 0 holds every image even when there are none.
        list.add(all);
        list.addAll(buckets.values());
        return list;
    }

    /** image id -> thumbnail path, for the images that have a thumbnail. */
    private HashMap<String, String> getThumbnails(ContentResolver cr) {
        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        return map;
    }

    private static ImageBucket newBucket(String name) {
        ImageBucket bucket = new ImageBucket();
        bucket.bucketName = name;
        bucket.idList = new ArrayList<>();
        bucket.imageMap = new HashMap<>();
        return bucket;
    }

    private static void add(ImageBucket bucket, ImageItem item) {
        bucket.idList.add(item.imageId);
        bucket.imageMap.put(item.imageId, item);
        bucket.count = bucket.idList.size();
    }
}
