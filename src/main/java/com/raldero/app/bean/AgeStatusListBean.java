package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

public class AgeStatusListBean extends BaseModel {

    /**
     * One entry per year of age.
     */
    private ArrayList<AgeStatusBean> list;

    public ArrayList<AgeStatusBean> getList() {
        return list;
    }
}
