/*
 * Holds one record's numeric ids, a list of Skill entries, two scores, a percent string, a level,
 * a star value and several display strings, each behind a plain getter and setter. RecordEvent
 * carries this type as its payload, and nothing here validates or derives one field from another.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

public class Record extends BaseModel {

    /**
     * Every int field reads 0 and every String or list field reads null until its setter is
     * called.
     */
    private int id;
    private int type_id;
    private int child_id;
    /**
     * These two are ints here, while Author stores author_dignity and author_id as Strings, so any
     * move between the two types needs a conversion by the caller.
     */
    private int author_dignity;
    private int author_id;
    /**
     * The setter stores the caller's list reference, so later changes to that list show through
     * getSkills().
     */
    private ArrayList<Skill> skills;
    private String skill_pic;
    /**
     * total_score and score are independent ints, and nothing checks that score stays within
     * total_score.
     */
    private int total_score;
    private int score;
    /**
     * record_percent is a String, so any arithmetic on it needs parsing first.
     */
    private String record_percent;
    private int record_level;
    private String share_url;
    private int star;//星级
    private String show_type;
    private String record_description;//描述
    private int level_id;
    private String age_title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getChild_id() {
        return child_id;
    }

    public void setChild_id(int child_id) {
        this.child_id = child_id;
    }

    public int getAuthor_dignity() {
        return author_dignity;
    }

    public void setAuthor_dignity(int author_dignity) {
        this.author_dignity = author_dignity;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public ArrayList<Skill> getSkills() {
        return skills;
    }

    public void setSkills(ArrayList<Skill> skills) {
        this.skills = skills;
    }

    public String getSkill_pic() {
        return skill_pic;
    }

    public void setSkill_pic(String skill_pic) {
        this.skill_pic = skill_pic;
    }

    public int getTotal_score() {
        return total_score;
    }

    public void setTotal_score(int total_score) {
        this.total_score = total_score;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getRecord_percent() {
        return record_percent;
    }

    public void setRecord_percent(String record_percent) {
        this.record_percent = record_percent;
    }

    public int getRecord_level() {
        return record_level;
    }

    public void setRecord_level(int record_level) {
        this.record_level = record_level;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public String getShow_type() {
        return show_type;
    }

    public void setShow_type(String show_type) {
        this.show_type = show_type;
    }

    public String getRecord_description() {
        return record_description;
    }

    public void setRecord_description(String record_description) {
        this.record_description = record_description;
    }

    public int getLevel_id() {
        return level_id;
    }

    public void setLevel_id(int level_id) {
        this.level_id = level_id;
    }

    public String getAge_title() {
        return age_title;
    }

    public void setAge_title(String age_title) {
        this.age_title = age_title;
    }
}
