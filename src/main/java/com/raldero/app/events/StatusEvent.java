/*
 * Carries one Status in a public field that the constructor sets.
 */
package com.raldero.app.events;

import com.raldero.app.bean.Status;

public class StatusEvent {
    public Status status;

    public StatusEvent(Status status) {
        this.status = status;
    }
}
