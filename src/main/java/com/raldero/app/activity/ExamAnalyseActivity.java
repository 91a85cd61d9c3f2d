/*
 * Shows the trend analysis for one exam type as a single ExamAnalyseFragment under a back button
 * and title; onCreate reads type_id, initView builds the header and the fragment, and showFragment
 * attaches and shows it.
 */
package com.raldero.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.raldero.app.R;
import com.raldero.app.fragment.ExamAnalyseFragment;

import java.util.ArrayList;

public class ExamAnalyseActivity extends BaseActivityAfterLogin {
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * -1 until a fragment has been shown, after that the index last shown.
	 */
	private int oldIndex = -1;
	private int type_id = 1;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_exam_history;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// type_id 0 means the caller gave no exam type: the screen toasts and closes without
		// building its views. super runs first so that context is set for the toast.
		super.onCreate(savedInstanceState);
		type_id = this.getIntent().getIntExtra("type_id", 0);
		if(type_id == 0){
			Toast.makeText(context, "测评历史初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
		}else{
			initView();
		}
	}

	@Override
	public void initView() {
		ImageView head_left = (ImageView) findViewById(R.id.head_left);
		head_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		head_left.setImageResource(R.drawable.icon_back);

		findViewById(R.id.head_cut).setVisibility(View.GONE);
		TextView headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText("趋势分析");

		ExamAnalyseFragment fragment = new ExamAnalyseFragment();
		fragment.setDatas(type_id);
		fragments.add(fragment);

		showFragment(0);
	}

	/**
	 * 展示Fragment
	 */
	private void showFragment(int index) {
		// The fragment goes into act_exam_fragments only once; the isAdded check stops a repeated
		// call from adding it again.
		if (!fragments.get(index).isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.act_exam_fragments, fragments.get(index))
					.commit();
		}

		// The first call only shows the fragment; later calls hide the page at index 0 before
		// showing the requested one.
		if (oldIndex == -1) {
			getSupportFragmentManager().beginTransaction()
					.show(fragments.get(index)).commit();
		} else {
			getSupportFragmentManager().beginTransaction()
					.hide(fragments.get(0)).show(fragments.get(index))
					.commit();
		}

		oldIndex = index;
	}
}
