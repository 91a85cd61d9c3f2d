/*
 * Carries only a success flag, which the constructor sets.
 */
package com.raldero.app.events;

public class GetCodeEvent {
    public boolean success;

    public GetCodeEvent(boolean success) {
        this.success = success;
    }
}
