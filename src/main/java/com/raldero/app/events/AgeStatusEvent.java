/*
 * Carries one AgeStatusListBean in a public field that the constructor sets.
 */
package com.raldero.app.events;

import com.raldero.app.bean.AgeStatusListBean;

public class AgeStatusEvent {
    public AgeStatusListBean data;

    public AgeStatusEvent(AgeStatusListBean data) {
        this.data = data;
    }
}
