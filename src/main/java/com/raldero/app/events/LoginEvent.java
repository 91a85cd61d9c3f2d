/*
 * Carries an iswx flag, which the no-argument constructor leaves false.
 */
package com.raldero.app.events;

public class LoginEvent {
    public boolean iswx;

    public LoginEvent() {

    }

    public LoginEvent(boolean iswx) {
        this.iswx = iswx;
    }
}
