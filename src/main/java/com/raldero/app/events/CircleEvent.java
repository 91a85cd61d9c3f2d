/*
 * Carries a CircleBean, an int type, and loadmore and success flags. The constructor takes type
 * second, ahead of the two booleans, which differs from the field order.
 */
package com.raldero.app.events;

import com.raldero.app.bean.CircleBean;

public class CircleEvent {
    public CircleBean circleBean;
    public boolean loadmore;
    public boolean success;
    public int type;
    public CircleEvent(CircleBean circleBean, int type, boolean loadmore, boolean success) {
        this.circleBean = circleBean;
        this.type = type;
        this.loadmore = loadmore;
        this.success = success;
    }
}
