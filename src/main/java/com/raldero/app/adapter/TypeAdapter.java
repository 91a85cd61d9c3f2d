/*
 * Supplies exam names to a wheel view, shortening any name over twenty characters to its first
 * twenty plus an ellipsis. For example, a 25-character name shows 20 characters and then "…".
 */
package com.raldero.app.adapter;

import com.base.view.wheelview.WheelAdapter;
import com.raldero.app.bean.Exam;

import java.util.ArrayList;

public class TypeAdapter implements WheelAdapter {

    private ArrayList<Exam> exams;

    public TypeAdapter(ArrayList<Exam> exams) {
        this.exams = exams;
    }

    @Override
    public int getItemsCount() {
        return exams.size();
    }

    @Override
    public String getItem(int index) {
        String item;

        // An out-of-range index returns null rather than throwing.
        if (index >= 0 && index < exams.size()) {
            item = exams.get(index).getName();
            if (item.length() > 20)
                item = item.substring(0, 20) + "…";

            return item;
        }

        return null;
    }

    @Override
    public int getMaximumLength() {
        return 100;
    }
}
