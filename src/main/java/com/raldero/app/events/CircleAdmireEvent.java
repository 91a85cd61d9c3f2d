/*
 * Carries a CircleStatus and an isadmire flag in public fields, and the single constructor sets
 * both.
 */
package com.raldero.app.events;

import com.raldero.app.bean.CircleStatus;

/**
 * 点赞
 */

public class CircleAdmireEvent {
    public CircleStatus circle;
    public boolean isadmire;

    public CircleAdmireEvent(CircleStatus circle, boolean isadmire) {
        this.circle = circle;
        this.isadmire = isadmire;
    }
}
