package com.raldero.app.bean;

import com.base.bean.BaseModel;

/**
 * One exam level of an age year and whether the child has a record there.
 */
public class AgeStatus extends BaseModel {

    private int level_id;
    private String name;
    private int age;
    /**
     * Months, inclusive.
     */
    private int age_min;
    /**
     * Months, inclusive.
     */
    private int age_max;
    /**
     * "finished" or "unfinished".
     */
    private String status;
    /**
     * The child's record at this level, null when unfinished.
     */
    private Record record;

    public int getLevel_id() {
        return level_id;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public int getAge_min() {
        return age_min;
    }

    public int getAge_max() {
        return age_max;
    }

    public String getStatus() {
        return status;
    }

    public Record getRecord() {
        return record;
    }
}
