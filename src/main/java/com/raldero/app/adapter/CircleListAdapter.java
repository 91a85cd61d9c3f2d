/*
 * A pager adapter that passes its fragment manager and fragment list straight to BasePagerAdapter,
 * adding nothing of its own.
 */
package com.raldero.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.base.BasePagerAdapter;

import java.util.ArrayList;

public class CircleListAdapter extends BasePagerAdapter {

    public CircleListAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, fragments);
    }
}
