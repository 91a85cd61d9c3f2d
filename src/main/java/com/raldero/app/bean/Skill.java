/*
 * Holds one skill with its name, icon and description, its level and already formatted percentage,
 * and, when it is part of a record, the per-skill result a screen opens for details. All fields
 * have only getters, so a Skill is read as received.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class Skill extends BaseModel {

    private int id;
    private String name;
    private String icon;
    private String description;
    /**
     * 1..3.
     */
    private int skill_level;
    /**
     * Already formatted, e.g. "80%".
     */
    private String skill_percent;
    /**
     * In a record: the per-skill result to open for details.
     */
    private SkillRecord skill_record;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDescription() {
        return description;
    }

    public int getSkill_level() {
        return skill_level;
    }

    public String getSkill_percent() {
        return skill_percent;
    }

    public SkillRecord getSkill_record() {
        return skill_record;
    }
}
