/*
 * Wraps a single public boolean, status, which is false until assigned.
 */
package com.raldero.app.bean;

import com.base.bean.BaseModel;

public class Status extends BaseModel {

    public boolean status;
}
