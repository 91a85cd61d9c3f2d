/*
 * Pages through a list of exam subject fragments, passing the fragment manager and list unchanged
 * to BasePagerAdapter.
 */
package com.raldero.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.base.BasePagerAdapter;

import java.util.ArrayList;

public class ExamSubjectAdapter extends BasePagerAdapter {
    public ExamSubjectAdapter(FragmentManager fm, ArrayList<Fragment> data) {
        super(fm, data);
    }
}
