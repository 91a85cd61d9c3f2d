/*
 * Has no fields, so its type is the whole signal.
 */
package com.raldero.app.events;

public class RegisterEvent {
    /**
     * 注册完成
     */
}
