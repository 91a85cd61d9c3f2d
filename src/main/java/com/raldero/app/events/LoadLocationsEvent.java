/*
 * Carries a list of Location entries with an int id and an int type. The constructor takes id and
 * type first and the list last, unlike the field order.
 */
package com.raldero.app.events;

import com.raldero.app.bean.Location;

import java.util.ArrayList;

/**
 * 加载地址
 */

public class LoadLocationsEvent {
    public ArrayList<Location> data;
    public int id;
    public int type;

    public LoadLocationsEvent(int id, int type, ArrayList<Location> data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }
}
