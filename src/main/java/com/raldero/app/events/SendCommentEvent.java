/*
 * Carries a uri string and an optional UpLoadImg, and the one-argument constructor leaves img
 * null.
 */
package com.raldero.app.events;

import com.raldero.app.bean.UpLoadImg;

public class SendCommentEvent {
    public String uri;
    public UpLoadImg img;

    public SendCommentEvent(String uri) {
        this.uri = uri;
    }

    public SendCommentEvent(String uri, UpLoadImg img) {
        this.uri = uri;
        this.img = img;
    }
}
