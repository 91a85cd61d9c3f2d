/*
 * Groups a Circle with two lists of CircleComment: a hot list held directly, and a paged list
 * wrapped in NormalComments. NormalComments adds the paging values next_page and has_next beside
 * its own list, so a reader of the paged list goes through getComment_list().
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

public class CircleCommentBean extends BaseModel {
    private Circle circle;
    /**
     * This list and comment_list.list are separate fields, and nothing here links them.
     */
    private ArrayList<CircleComment> hot_comments;
    private NormalComments comment_list;

    public ArrayList<CircleComment> getHot_comments() {
        return hot_comments;
    }

    public void setHot_comments(ArrayList<CircleComment> hot_comments) {
        this.hot_comments = hot_comments;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public NormalComments getComment_list() {
        return comment_list;
    }

    public void setComment_list(NormalComments comment_list) {
        this.comment_list = comment_list;
    }

    /**
     * NormalComments is a non-static inner class, so every instance belongs to an enclosing
     * CircleCommentBean and cannot be created without one.
     */
    public class NormalComments {
        /**
         * next_page and has_next are set separately, and nothing here keeps the two consistent.
         */
        private String next_page;
        private boolean has_next;
        private ArrayList<CircleComment> list;

        public String getNext_page() {
            return next_page;
        }

        public void setNext_page(String next_page) {
            this.next_page = next_page;
        }

        public boolean isHas_next() {
            return has_next;
        }

        public void setHas_next(boolean has_next) {
            this.has_next = has_next;
        }

        public ArrayList<CircleComment> getList() {
            return list;
        }

        public void setList(ArrayList<CircleComment> list) {
            this.list = list;
        }
    }
}
