/*
 * Carries one RecordStatus, the same payload type that ExamResultEvent holds.
 */
package com.raldero.app.events;

import com.raldero.app.bean.RecordStatus;

public class RecordStatusEvent {
    public RecordStatus data;

    public RecordStatusEvent(RecordStatus data) {
        this.data = data;
    }
}
