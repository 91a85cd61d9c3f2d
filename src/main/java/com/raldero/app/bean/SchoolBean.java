package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

/**
 * Result of a kindergarten search by name.
 */
public class SchoolBean extends BaseModel {

    private ArrayList<School> list;

    public ArrayList<School> getList() {
        return list;
    }
}
