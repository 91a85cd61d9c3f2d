/*
 * Carries a uri and an optional UpLoadImg, the same fields as SendCommentEvent. The
 * single-argument constructor leaves img null, so readers must check it before use.
 */
package com.raldero.app.events;

import com.raldero.app.bean.UpLoadImg;

/**
 * 发送图片
 */
public class UploadImageEvent {
    public String uri;
    public UpLoadImg img;

    public UploadImageEvent(String uri) {
        this.uri = uri;
    }

    public UploadImageEvent(String uri, UpLoadImg img) {
        this.uri = uri;
        this.img = img;
    }
}
