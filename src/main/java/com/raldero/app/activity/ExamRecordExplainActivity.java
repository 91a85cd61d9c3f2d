/*
 * Shows the explanation for one skill record: a list header with the skill's name, then one row
 * per subject. initView requests the record by skill_record_id. The SkillRecordEvent that comes
 * back either fills the list through refreshViews or, on failure, closes the screen.
 */
package com.raldero.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.base.utils.BaseUtils;
import com.raldero.app.R;
import com.raldero.app.adapter.ExamRecordSkillAdapter;
import com.raldero.app.bean.Child;
import com.raldero.app.bean.SkillRecord;
import com.raldero.app.bean.Subject;
import com.raldero.app.events.SkillRecordEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamRecordExplainActivity extends BaseActivityAfterLogin {
	private ListView listview;
	/**
	 * Subject ids in list order, with datasmap giving each id's Subject; the adapter holds both,
	 * so refreshViews fills them and then notifies it.
	 */
	private ArrayList<String> datas = new ArrayList<String>();
	private HashMap<String, Subject> datasmap = new HashMap<String, Subject>();
	private View headerView;
	private ExamRecordSkillAdapter adapter;
	private int skill_record_id;
	private SkillRecord record;
	private TextView title;
	private int level_id;
	private String age_name;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_exam_record_explain;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		skill_record_id = getIntent().getIntExtra("skill_record_id", 0);
		level_id = getIntent().getIntExtra("level_id", 0);
		age_name = getIntent().getStringExtra("age_name");

		initView();
	}

	@Override
	public void initView() {
		listview = (ListView) findViewById(R.id.listview);

		ImageView head_left = (ImageView) findViewById(R.id.head_left);
		head_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		head_left.setImageResource(R.drawable.icon_back);
		// This local title is the screen header; the field title is the list header's text, set in
		// initHeaderView.
		TextView title = (TextView) findViewById(R.id.head_title);
		Child child = DataCenter.getNowChild();
		if (child != null) {
			if(level_id == 0){
				title.setText(child.getName() + "-"
						+ BaseUtils.birthday2String(child.getBirthday())
						+ "测评");
			}else{
				title.setText(child.getName() + "-"
						+ age_name
						+ "测评");
			}
		}
		// The header is inflated and added before setAdapter, so it sits above the subject rows.
		initHeaderView();
		listview.addHeaderView(headerView);
		adapter = new ExamRecordSkillAdapter(context, datas, datasmap);
		listview.setAdapter(adapter);

		DataCenter.getRecordSkillInfo(context, skill_record_id);
	}

	/**
	 * 初始化头部(答疑)
	 */
	private void initHeaderView() {
		headerView = LayoutInflater.from(context).inflate(
				R.layout.header_question_explain, null);

		title = (TextView) headerView.findViewById(R.id.title);
	}

	@Subscribe
	public void getSkillRecord(SkillRecordEvent event) {
		// A failed fetch leaves nothing to show, so the screen closes after the toast.
		if (event.success) {
			record = event.data;
			refreshViews();
		} else {
			Toast.makeText(context, "能力维度解析初始化失败，请稍后再试", Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	private void refreshViews() {
		title.setText(record.getSkill_name());

		ArrayList<Subject> subjects = record.getSubjects();
		// Rows are appended, so each call adds this record's subjects after any already listed; an
		// id seen twice keeps only its last Subject in datasmap.
		for (Subject subject : subjects) {
			datas.add(String.valueOf(subject.getId()));
			datasmap.put(String.valueOf(subject.getId()), subject);
		}
		adapter.notifyDataSetChanged();
	}
}
