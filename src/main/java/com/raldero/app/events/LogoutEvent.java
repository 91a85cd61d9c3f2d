/*
 * Declares no fields, so a receiver learns only that it occurred.
 */
package com.raldero.app.events;

public class LogoutEvent {
    /**
     * 退出登录
     */
}
