/*
 * Runs once per process start, before any screen: it sets the shared context, gives the image
 * loader default options that cache in memory and on disk and a disk cache in the app's image
 * folder, and hands the preview library its loader. A static list of activities lets finishAll
 * close every registered screen together.
 */
package com.base;

import android.app.Activity;
import android.app.Application;

import com.base.utils.AppContext;
import com.base.common.Constants;
import com.base.utils.MyCircleImageLoader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.previewlibrary.ZoomMediaLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * Application: screen size, the image loader (its disk cache is the app's image folder, which
 * Settings measures and clears), the picture preview's loader, and the list of open screens that
 * logout closes.
 */
public class MainApplication extends Application {
    public static int screen_width;
    public static int screen_height;
    /**
     * Static, so it lives as long as the process; entries stay until removeActivity or finishAll,
     * and an activity added twice is kept twice.
     */
    private static ArrayList<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.init(this);
        // These become the defaults for every displayImage call that passes no options of its own.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        // UnlimitedDiskCache never evicts by size, so the folder keeps growing until files are
        // deleted from it.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .diskCache(new UnlimitedDiskCache(new File(Constants.IMGE_PATH_SDCARD)))
                .defaultDisplayImageOptions(options).build());
        ZoomMediaLoader.getInstance().init(new MyCircleImageLoader());
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void finishAll() {
        // Iterates a copy, so the loop is not disturbed if removeActivity changes the live list
        // while it runs.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        // Cleared afterwards because finish only asks each activity to close; without this the
        // entries would stay in the list.
        activities.clear();
    }
}
