/*
 * Carries one Record and a success flag, and its only constructor sets both.
 */
package com.raldero.app.events;

import com.raldero.app.bean.Record;

public class RecordEvent {
    public Record data;
    public boolean success;

    public RecordEvent(Record data, boolean success) {
        this.data = data;
        this.success = success;
    }
}
