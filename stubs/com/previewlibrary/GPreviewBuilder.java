/*
 * Stand-in for the previewlibrary image preview: opens GPreviewActivity on a list of urls.
 */
package com.previewlibrary;

import android.app.Activity;
import android.content.Intent;

import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;
import java.util.List;

public class GPreviewBuilder {

    /** Indicator styles. The stand-in always shows an "i/n" text indicator. */
    public enum IndicatorType {
        Dot
    }

    private final Activity activity;
    private final Intent intent;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, GPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public <T extends IThumbViewInfo> GPreviewBuilder setData(List<T> data) {
        ArrayList<String> urls = new ArrayList<>();
        for (T item : data) {
            urls.add(item.getUrl());
        }
        intent.putStringArrayListExtra(GPreviewActivity.EXTRA_URLS, urls);
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(GPreviewActivity.EXTRA_INDEX, index);
        return this;
    }

    /**
     * The type is ignored here, unlike previewlibrary, where it chooses the dot or number
     * indicator; the library's enum also offers Number.
     */
    public GPreviewBuilder setType(IndicatorType type) {
        return this;
    }

    public void start() {
        activity.startActivity(intent);
    }
}
