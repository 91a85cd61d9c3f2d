/*
 * Wraps one picture URL so the preview library, which takes IThumbViewInfo items, can show it.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;
import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One picture handed to the picture preview.
 */
public class CircleView extends BaseModel implements IThumbViewInfo {

    private String url;

    public CircleView(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
