package com.raldero.app.bean;

import com.base.bean.BaseModel;

import java.util.ArrayList;

/**
 * The signed-in account, with its children.
 */
public class User extends BaseModel {

    private int id;
    private String mobile;
    private String nickname;
    private String avatar;
    /**
     * "Province City District", separated by single spaces.
     */
    private String addr_zh_name;
    private int province_id;
    private int city_id;
    private int district_id;
    /**
     * True while the account still has the password it was given, not one the user chose.
     */
    private boolean default_password;
    /**
     * Empty or null when no WeChat account is bound.
     */
    private String wx_unionid;
    private ArrayList<Child> childrens;

    public int getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAddr_zh_name() {
        return addr_zh_name;
    }

    public int getProvince_id() {
        return province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public boolean isDefault_password() {
        return default_password;
    }

    public void setDefault_password(boolean default_password) {
        this.default_password = default_password;
    }

    public String getWx_unionid() {
        return wx_unionid;
    }

    public ArrayList<Child> getChildrens() {
        return childrens;
    }
}
