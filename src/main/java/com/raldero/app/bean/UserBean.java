package com.raldero.app.bean;

import com.base.bean.BaseModel;

/**
 * Reply of the account calls; it is also what DataCenter keeps and persists as the current user.
 */
public class UserBean extends BaseModel {

    private boolean status;
    /**
     * Sent as "Authorization: Bearer <token>" on signed-in calls.
     */
    private String token;
    private User user;

    public boolean isStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }
}
