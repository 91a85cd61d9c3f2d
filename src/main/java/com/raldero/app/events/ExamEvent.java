/*
 * Carries a list of Exam entries and a success flag, and keeps the list reference as the
 * constructor receives it.
 */
package com.raldero.app.events;

import com.raldero.app.bean.Exam;

import java.util.ArrayList;

public class ExamEvent {
    public ArrayList<Exam> exams;
    public boolean success;

    public ExamEvent(ArrayList<Exam> exams, boolean success) {
        this.exams = exams;
        this.success = success;
    }
}
