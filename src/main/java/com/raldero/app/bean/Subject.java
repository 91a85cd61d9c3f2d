/*
 * Holds one exam question: the skill and type it belongs to, its text and optional picture,
 * suggestion and idea texts, and the chosen answer. The answer and skill id have setters, so a
 * screen can store the user's choice on the same object it shows.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

/**
 * One exam question.
 */
public class Subject extends BaseModel {

    private int id;
    private int skill_id;
    private int type_id;
    private String content;
    private String picture;
    /**
     * 1..3 as chosen, 0 when not answered yet.
     */
    private int answer;
    private String suggest;
    private String idea;

    public int getId() {
        return id;
    }

    public int getSkill_id() {
        return skill_id;
    }

    public void setSkill_id(int skill_id) {
        this.skill_id = skill_id;
    }

    public int getType_id() {
        return type_id;
    }

    public String getContent() {
        return content;
    }

    public String getPicture() {
        return picture;
    }

    public int getAnswer() {
        return answer;
    }

    /**
     * Nothing here checks the range; values outside it are stored as given.
     */
    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public String getSuggest() {
        return suggest;
    }

    public String getIdea() {
        return idea;
    }
}
