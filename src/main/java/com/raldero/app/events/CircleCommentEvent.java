/*
 * Carries a CircleCommentBean with loadmore and success flags. The constructor sets all three, and
 * they stay public and can be changed afterwards.
 */
package com.raldero.app.events;

import com.raldero.app.bean.CircleCommentBean;

public class CircleCommentEvent {
    public CircleCommentBean circleCommentBean;
    public boolean loadmore;
    public boolean success;

    public CircleCommentEvent(CircleCommentBean circleCommentBean, boolean loadmore, boolean success) {
        this.circleCommentBean = circleCommentBean;
        this.loadmore = loadmore;
        this.success = success;
    }
}
