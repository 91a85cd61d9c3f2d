/*
 * Carries nothing beyond its type, which is the signal itself.
 */
package com.raldero.app.events;

public class ResetPasswordEvent {
    /**
     * 重置忘记密码
     */
}
