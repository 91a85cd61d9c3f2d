package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class Child extends BaseModel {

    private int id;
    private String name;
    /**
     * "yyyy-MM-dd".
     */
    private String birthday;
    /**
     * 1 boy, 2 girl.
     */
    private int sex;
    /**
     * The child the app currently works with; at most one child has it.
     */
    private boolean use;
    /**
     * Null when the child has no kindergarten and no pending request.
     */
    private School school;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public boolean isUse() {
        return use;
    }

    public School getSchool() {
        return school;
    }
}
