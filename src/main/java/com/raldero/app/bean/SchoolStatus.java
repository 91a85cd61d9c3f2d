/*
 * Pairs a boolean status with a School, both as public fields without accessors.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class SchoolStatus extends BaseModel {

    public boolean status;
    public School school;
}
