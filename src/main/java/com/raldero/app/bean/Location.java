/*
 * Holds the id and name of one address level: a province, city or district.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

/**
 * A province, city or district.
 */
public class Location extends BaseModel {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
