/*
 * Holds one comment on a post: its author, text, optional picture, creation time and like state.
 * Only the like count and the liked flag can change after creation, through their setters.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class CircleComment extends BaseModel {

    private int id;
    /**
     * Only avatar and nickname are filled.
     */
    private User user;
    private String content;
    private String picture;
    /**
     * Kept as the text received; not parsed here.
     */
    private String create_time;
    private int admire_num;
    private boolean liked;

    public int getId() {
        return id;
    }

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getAdmire_num() {
        return admire_num;
    }

    public void setAdmire_num(int admire_num) {
        this.admire_num = admire_num;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
