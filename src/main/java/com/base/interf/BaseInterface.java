/*
 * Declares a single contract whose implementers set up their views in initView.
 */
package com.base.interf;

/**
 * 接口基类
 */
public interface BaseInterface {
    void initView();
}
