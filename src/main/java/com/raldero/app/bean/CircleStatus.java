/*
 * Holds a boolean status, a circle id and a comment id as strings, and two int counters.
 * CircleAdmireEvent, CircleCommentAdmireEvent and CircleCommentSendEvent all carry this type.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class CircleStatus extends BaseModel {

    private boolean status;
    private String circle_id;
    private String comment_id;
    /**
     * Neither counter is checked for range, and both read 0 until a setter runs.
     */
    private int admire_num;
    private int collection_num;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(String circle_id) {
        this.circle_id = circle_id;
    }

    public String getComment_id() {
        return comment_id;
    }

    public void setComment_id(String comment_id) {
        this.comment_id = comment_id;
    }

    public int getAdmire_num() {
        return admire_num;
    }

    public void setAdmire_num(int admire_num) {
        this.admire_num = admire_num;
    }

    public int getCollection_num() {
        return collection_num;
    }

    public void setCollection_num(int collection_num) {
        this.collection_num = collection_num;
    }
}
