package com.base.bean;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseModel implements Serializable {
}
