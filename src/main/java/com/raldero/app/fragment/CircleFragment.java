/*
 * Builds a three-page pager of circle lists under a fixed title, with a circle indicator whose
 * labels follow the pages. initView wires the pager, adapter and indicator around an empty
 * fragment list. onActivityCreated then fills that list through setupView and notifies the
 * adapter, so setupView relies on initView having already created adapter.
 */
package com.raldero.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.base.BaseFragment;
import com.base.view.MyViewPager;
import com.base.view.ViewPagerCircleIndicator;
import com.raldero.app.R;
import com.raldero.app.adapter.CircleListAdapter;

import java.util.ArrayList;

public class CircleFragment extends BaseFragment {
    private MyViewPager vp;
    private ViewPagerCircleIndicator indicator;
    /**
     * Page fragments in display order; the list starts empty and is filled only in setupView.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CircleListAdapter adapter;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_circle;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupView();
    }

    @Override
    protected void initView(View view) {
        ((TextView)view.findViewById(R.id.head_title)).setText("星光儿童成长圈");
        vp = (MyViewPager)view.findViewById(R.id.vp);
        indicator = (ViewPagerCircleIndicator) view.findViewById(R.id.indicator);
        adapter = new CircleListAdapter(getChildFragmentManager(), fragments);
        vp.setAdapter(adapter);
        indicator.setViewPager(vp);
        ArrayList<String> datas = new ArrayList<>();
        datas.add("大圈圈");
        datas.add("同龄圈");
        datas.add("班级圈");
        // The labels are given in the same order as the fragments added in setupView, so each
        // label names the page at the same position.
        indicator.setDatas(datas);
        // ViewPager keeps this many pages on each side of the current one; with three pages, a
        // limit of 2 keeps every page alive from any position.
        vp.setOffscreenPageLimit(2);
    }

    private void setupView(){
        // Each list fragment gets its type before it is shown; CircleListFragment waits until both
        // its view and this type exist before it loads.
        CircleListFragment allCircles = new CircleListFragment();
        allCircles.setData(1);
        CircleListFragment ageCircles = new CircleListFragment();
        ageCircles.setData(2);
        CircleListFragment classCircles = new CircleListFragment();
        classCircles.setData(3);
        fragments.add(allCircles);
        fragments.add(ageCircles);
        fragments.add(classCircles);
        adapter.notifyDataSetChanged();
    }
}
