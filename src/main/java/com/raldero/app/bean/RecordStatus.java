/*
 * Tells whether a record exists; status is a public field, while record is read through its
 * getter.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class RecordStatus extends BaseModel {

    public boolean status;
    /**
     * Null when status is false.
     */
    private Record record;

    public Record getRecord() {
        return record;
    }
}
