package com.raldero.app.bean;

import com.base.bean.BaseModel;

/**
 * Reply of an image upload: where the stored image is served.
 */
public class UpLoadImg extends BaseModel {

    private String url;

    public String getUrl() {
        return url;
    }
}
