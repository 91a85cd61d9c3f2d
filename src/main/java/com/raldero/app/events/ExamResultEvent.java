/*
 * Carries one RecordStatus, the same payload type that RecordStatusEvent holds.
 */
package com.raldero.app.events;

import com.raldero.app.bean.RecordStatus;

public class ExamResultEvent {
    public RecordStatus data;

    public ExamResultEvent(RecordStatus data) {
        this.data = data;
    }
}
