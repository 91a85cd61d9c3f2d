package com.raldero.app.bean;

import com.base.bean.BaseModel;

/**
 * A class (banji) of a kindergarten.
 */
public class Class extends BaseModel {

    private String name;
    /**
     * Null when the class has no head teacher.
     */
    private Teacher master_teacher;

    public String getName() {
        return name;
    }

    public Teacher getMaster_teacher() {
        return master_teacher;
    }

    public static class Teacher extends BaseModel {

        private String name;

        public String getName() {
            return name;
        }
    }
}
