/*
 * Hosts two pages for one exam type, a record history and a trend analysis, in a pager with a
 * labelled indicator. onCreate needs a non-zero type_id extra. initView then wires the pager,
 * adapter and indicator, and setupView adds both fragments carrying that type_id. Only after that
 * is the starting page chosen from the index extra.
 */
package com.raldero.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.view.MyViewPager;
import com.base.view.ViewPagerResultIndicator;
import com.raldero.app.R;
import com.raldero.app.adapter.CircleListAdapter;
import com.raldero.app.fragment.ExamAnalyseFragment;
import com.raldero.app.fragment.ExamHistoryFragment;

import java.util.ArrayList;

public class ExamResultActivity extends BaseActivityAfterLogin {

    private MyViewPager vp;
    /**
     * Shared with CircleListAdapter, which pages through this list; setupView fills it after the
     * adapter is attached.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private CircleListAdapter adapter;
    private ViewPagerResultIndicator indicator;
    private int oldIndex = -1;
    private int type_id;
    private int index = 0;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_exam_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type_id = getIntent().getIntExtra("type_id", 0);
        // 0 is the default for a missing extra, so no exam type was passed and the screen closes.
        if (type_id == 0) {
            Toast.makeText(context, "测评历史初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // index picks the first page: 0 for the history, 1 for the analysis.
            index = getIntent().getIntExtra("index", 0);
            initView();
        }
    }

    @Override
    public void initView() {
        ImageView head_left = (ImageView) findViewById(R.id.head_left);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_left.setImageResource(R.drawable.icon_back);
        vp = (MyViewPager) findViewById(R.id.vp);
        indicator = (ViewPagerResultIndicator) findViewById(R.id.indicator);
        adapter = new CircleListAdapter(getSupportFragmentManager(), fragments);
        vp.setAdapter(adapter);
        indicator.setViewPager(vp);
        ArrayList<String> text_datas = new ArrayList<>();
        text_datas.add("测评档案");
        text_datas.add("趋势分析");
        // The labels follow the fragment order that setupView adds.
        indicator.setDatas(text_datas);
        setupView();
        // Selected after setupView so that page 1 exists when index is 1.
        vp.setCurrentItem(index);
        vp.setScanScroll(false);
    }

    private void setupView() {
        ExamHistoryFragment historyFragment = new ExamHistoryFragment();
        // Each fragment gets type_id before it is handed to the adapter.
        historyFragment.setDatas(type_id);
        ExamAnalyseFragment analyseFragment = new ExamAnalyseFragment();
        analyseFragment.setDatas(type_id);
        fragments.add(historyFragment);
        fragments.add(analyseFragment);
        adapter.notifyDataSetChanged();
    }
}
