package com.raldero.app.bean;

import java.util.ArrayList;

/**
 * A picker item that holds the items of the next level (a year holds its months, a month its
 * days) and is shown by its own text.
 */
public class PickItemBean<T> extends ArrayList<T> {

    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getPickerViewText() {
        return text;
    }
}
