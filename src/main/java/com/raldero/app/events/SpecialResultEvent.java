/*
 * Carries a single string, look_code, which the constructor sets.
 */
package com.raldero.app.events;

public class SpecialResultEvent {
    public String look_code;

    public SpecialResultEvent(String look_code) {
        this.look_code = look_code;
    }
}
