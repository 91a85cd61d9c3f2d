package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

/**
 * One page of circles.
 */
public class CircleBean extends BaseModel {

    /**
     * False when the child has no class, for the class list.
     */
    private boolean bind_class;
    private boolean has_next;
    /**
     * Passed back as next_page_id to load the following page.
     */
    private String next_page;
    private ArrayList<Circle> circles;
    /**
     * Null when there is none.
     */
    private Advertisment advertisment;

    public boolean isBind_class() {
        return bind_class;
    }

    public boolean isHas_next() {
        return has_next;
    }

    public String getNext_page() {
        return next_page;
    }

    public ArrayList<Circle> getCircles() {
        return circles;
    }

    public Advertisment getAdvertisment() {
        return advertisment;
    }
}
