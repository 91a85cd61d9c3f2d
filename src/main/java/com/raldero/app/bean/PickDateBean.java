package com.raldero.app.bean;

import com.base.bean.BaseModel;

/**
 * A leaf item of the date picker (a day), shown by its text.
 */
public class PickDateBean extends BaseModel {

    private String text;

    public PickDateBean(String text) {
        this.text = text;
    }

    public String getPickerViewText() {
        return text;
    }
}
