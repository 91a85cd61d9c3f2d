/*
 * Carries one SchoolBean in a public field that the constructor sets.
 */
package com.raldero.app.events;

import com.raldero.app.bean.SchoolBean;

public class GetSchoolEvent {
    public SchoolBean data;

    public GetSchoolEvent(SchoolBean data) {
        this.data = data;
    }


}
