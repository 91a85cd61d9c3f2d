/*
 * Pairs a list of skills with a list of questions; a question names its skill through its
 * skill_id.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

public class SubjectsBean extends BaseModel {

    private ArrayList<Skill> skills;
    private ArrayList<Subject> subjects;

    public ArrayList<Skill> getSkills() {
        return skills;
    }

    public ArrayList<Subject> getSubjects() {
        return subjects;
    }
}
