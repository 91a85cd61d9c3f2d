package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class School extends BaseModel {

    private String name;
    /**
     * The 6-character kindergarten ID.
     */
    private String code;
    private String addr_zh_name;
    /**
     * Null while the join request is pending.
     */
    private Class banji;
    /**
     * The pending join request; its id is what cancelling sends.
     */
    private Join join;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getAddr_zh_name() {
        return addr_zh_name;
    }

    public Class getBanji() {
        return banji;
    }

    public Join getJoin() {
        return join;
    }
}
