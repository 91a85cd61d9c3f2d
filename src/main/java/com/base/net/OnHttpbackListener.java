/*
 * Callback contract: onResult turns a raw response string into a typed BaseJsonResult, and
 * onRequestSuccess receives a code with that result.
 */
package com.base.net;

import com.base.bean.BaseJsonResult;

public interface OnHttpbackListener<T> {

    BaseJsonResult<T> onResult(String response);

    void onRequestSuccess(int code, BaseJsonResult<T> result);

}
