/*
 * Carries one SchoolStatus in a public field that the constructor sets.
 */
package com.raldero.app.events;

import com.raldero.app.bean.SchoolStatus;

public class SchoolStatusEvent {
    public SchoolStatus status;

    public SchoolStatusEvent(SchoolStatus status) {
        this.status = status;
    }
}
