/*
 * Wraps the list of exam types as one model.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

public class ExamsBean extends BaseModel {

    private ArrayList<Exam> exams;

    public ArrayList<Exam> getExams() {
        return exams;
    }
}
