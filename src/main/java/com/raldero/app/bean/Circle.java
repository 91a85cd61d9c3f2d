/*
 * Holds one community post with its author avatar, text, picture URLs and counters. The liked and
 * collected flags and the like and collection counts have setters, so a screen can update the post
 * in place after a toggle without reloading it; the comment count and the other fields only have
 * getters.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

/**
 * A post of the community. liked and collectioned are the current user's own state.
 */
public class Circle extends BaseModel {

    private int id;
    private String title;
    private String avatar;
    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    private String created_at;
    private String content;
    /**
     * At most nine.
     */
    private ArrayList<String> picture_urls;
    private boolean liked;
    private boolean collectioned;
    /**
     * Count of likes; its setter lets a changed count be shown on the same object.
     */
    private int admire_num;
    private int comment_num;
    private int collection_num;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public ArrayList<String> getPicture_urls() {
        return picture_urls;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isCollectioned() {
        return collectioned;
    }

    public void setCollectioned(boolean collectioned) {
        this.collectioned = collectioned;
    }

    public int getAdmire_num() {
        return admire_num;
    }

    public void setAdmire_num(int admire_num) {
        this.admire_num = admire_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public int getCollection_num() {
        return collection_num;
    }

    public void setCollection_num(int collection_num) {
        this.collection_num = collection_num;
    }
}
