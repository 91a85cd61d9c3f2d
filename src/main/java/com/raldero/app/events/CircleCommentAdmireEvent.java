/*
 * Carries a CircleStatus for a comment and an ishot flag, and the only constructor sets both.
 */
package com.raldero.app.events;

import com.raldero.app.bean.CircleStatus;

/**
 * 点赞
 */

public class CircleCommentAdmireEvent {
    public CircleStatus circleComment;
    public boolean ishot;

    public CircleCommentAdmireEvent(CircleStatus circleComment, boolean ishot) {
        this.circleComment = circleComment;
        this.ishot = ishot;
    }
}
