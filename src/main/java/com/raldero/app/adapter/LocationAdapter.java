/*
 * Supplies location names to a wheel view, cutting any name longer than eight characters to its
 * first eight plus an ellipsis. For example, an eleven-character name shows eight characters and
 * then "…".
 */
package com.raldero.app.adapter;

import com.base.view.wheelview.WheelAdapter;
import com.raldero.app.bean.Location;

import java.util.ArrayList;

public class LocationAdapter implements WheelAdapter {

    private ArrayList<Location> locations;

    public LocationAdapter(ArrayList<Location> locations) {
        this.locations = locations;
    }

    @Override
    public int getItemsCount() {
        return locations.size();
    }

    @Override
    public String getItem(int index) {
        String item;

        // An index outside the list returns null instead of throwing.
        if (index >= 0 && index < locations.size()) {
            item = locations.get(index).getName();
            if (item.length() > 8)
                item = item.substring(0, 8) + "…";

            return item;
        }

        return null;
    }

    @Override
    public int getMaximumLength() {
        return 30;
    }
}
