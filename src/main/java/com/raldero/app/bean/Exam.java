package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

/**
 * An exam type.
 */
public class Exam extends BaseModel {

    private int id;
    private String name;
    /**
     * 1 selects the second card style of the age levels.
     */
    private int type;
    private String logo;
    /**
     * Introduction page of the exam.
     */
    private String url;
    private String main_content;
    /**
     * The labels of the three answer buttons.
     */
    private ArrayList<Answer> answer;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getUrl() {
        return url;
    }

    public String getMain_content() {
        return main_content;
    }

    public ArrayList<Answer> getAnswer() {
        return answer;
    }
}
