package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

/**
 * The result of one skill within a record.
 */
public class SkillRecord extends BaseModel {

    private int id;
    private String skill_name;
    /**
     * The skill's questions with the child's answers.
     */
    private ArrayList<Subject> subjects;

    public int getId() {
        return id;
    }

    public String getSkill_name() {
        return skill_name;
    }

    public ArrayList<Subject> getSubjects() {
        return subjects;
    }
}
