/*
 * Carries one SkillRecord and a success flag, and the constructor sets both public fields.
 */
package com.raldero.app.events;

import com.raldero.app.bean.SkillRecord;

public class SkillRecordEvent {
    public SkillRecord data;
    public boolean success;

    public SkillRecordEvent(SkillRecord data, boolean success) {
        this.data = data;
        this.success = success;
    }
}
