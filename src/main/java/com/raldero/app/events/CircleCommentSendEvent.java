/*
 * Carries a CircleStatus and a success flag, both passed to the one constructor and kept in public
 * fields.
 */
package com.raldero.app.events;

import com.raldero.app.bean.CircleStatus;

public class CircleCommentSendEvent {
    public CircleStatus circleComment;
    public boolean success;

    public CircleCommentSendEvent(CircleStatus circleComment, boolean success) {
        this.circleComment = circleComment;
        this.success = success;
    }
}
