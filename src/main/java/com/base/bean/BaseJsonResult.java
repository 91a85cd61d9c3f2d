/*
 * Generic reply holder whose data type is the caller's T; a new instance has both fields null.
 */
package com.base.bean;

import java.io.Serializable;

/**
 * 接口返回基类: {"message": "...", "data": ...}
 */
public class BaseJsonResult<T> implements Serializable {
    public T data;
    public String message;
}
