/*
 * Carries a SubjectsBean and a success flag, and the constructor sets both public fields.
 */
package com.raldero.app.events;

import com.raldero.app.bean.SubjectsBean;

public class ExamSubjectsEvent {
    public SubjectsBean data;
    public boolean success;

    public ExamSubjectsEvent(SubjectsBean data, boolean success) {
        this.data = data;
        this.success = success;
    }
}
