/*
 * Holds no data, so its class alone signals the occurrence.
 */
package com.raldero.app.events;

public class RefreshUserInfoEvent {
    /**
     * 更新用户信息
     */
}
