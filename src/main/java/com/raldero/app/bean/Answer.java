/*
 * Holds one answer label: the button index it belongs to and its text.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class Answer extends BaseModel {

    /**
     * 1..3, the answer button it labels.
     */
    private int index;
    private String content;

    public int getIndex() {
        return index;
    }

    public String getContent() {
        return content;
    }
}
