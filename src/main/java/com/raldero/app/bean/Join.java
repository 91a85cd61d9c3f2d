package com.raldero.app.bean;

import com.base.bean.BaseModel;

/**
 * A pending request to join a kindergarten.
 */
public class Join extends BaseModel {

    private int id;

    public int getId() {
        return id;
    }
}
