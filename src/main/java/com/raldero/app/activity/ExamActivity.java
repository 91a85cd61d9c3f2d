/*
 * Runs one child's assessment as a paged quiz whose questions load one skill at a time. The first
 * ExamSubjectsEvent brings the skill list and the first skill's subjects. Each later event adds
 * the next skill's subjects as new ExamSubjectFragment pages, and next() asks for that batch once
 * the last loaded page is answered. Answers build up in subject_answers, keyed by subject id. When
 * every skill is loaded and the last page is answered, they go out through DataCenter.submitExam,
 * and the ExamResultEvent that follows opens ExamOverActivity.
 */
package com.raldero.app.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.base.utils.BaseUtils;
import com.base.view.MyViewPager;
import com.base.view.ViewPagerIndicator;
import com.raldero.app.R;
import com.raldero.app.adapter.ExamSubjectAdapter;
import com.raldero.app.bean.Child;
import com.raldero.app.bean.Exam;
import com.raldero.app.bean.RecordStatus;
import com.raldero.app.bean.Skill;
import com.raldero.app.bean.Subject;
import com.raldero.app.events.ExamResultEvent;
import com.raldero.app.events.ExamSubjectsEvent;
import com.raldero.app.fragment.ExamSubjectFragment;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class ExamActivity extends BaseActivityAfterLogin {
	/**
	 * 当前考试的类型
	 */
	private int type_id;
	private int level_id;
	private MyViewPager vp;
	private TextView tv_last;
	private TextView tv_next;
	private ExamSubjectAdapter adapter;
	private ViewPagerIndicator indicator;
	private String age_name;

	/**
	 * Skill ids in the order the server lists them; skill_index points into this list at the next
	 * skill to fetch, and skills maps each id to its Skill.
	 */
	private ArrayList<String> skill_ids = new ArrayList<String>();
	private HashMap<String, Skill> skills = new HashMap<String, Skill>();
	/**
	 * Subject ids in page order, each kept in subject_datas with its skill id set; fragments holds
	 * one page per entry, so these grow together.
	 */
	private ArrayList<String> subjects_ids = new ArrayList<String>();
	private HashMap<String, Subject> subject_datas = new HashMap<String, Subject>();
	private HashMap<String, String> subject_answers = new HashMap<String, String>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * skill_index counts the skills already loaded and equals skill_count once all are in;
	 * subject_total is the page count; current_skill_index is the indicator position, kept in step
	 * with current_skill_id.
	 */
	private int skill_index = 0;
	private int skill_count = 0;
	private int subject_total = 0;
	private int current_skill_index = 0;
	private String current_skill_id;
	/**
	 * True while the next skill's subjects are on their way, so a second tap on 下一题 does not
	 * fetch the same skill again.
	 */
	private boolean loading_skill = false;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_exam;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type_id = getIntent().getIntExtra("type_id", 0);
		level_id = getIntent().getIntExtra("level_id", 0);
		age_name = getIntent().getStringExtra("age_name");
		// Puts this exam type's answer set into the shared DataCenter.answers; with no cached exam
		// for the type, the earlier value is left as it was.
		Exam exam = DataCenter.exams.get(String.valueOf(type_id));
		if (exam != null) {
			DataCenter.answers = exam.getAnswer();
		}

		initView();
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
		tv_last = (TextView) findViewById(R.id.tv_last);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_last.setText("上一题");
		tv_next.setText("下一题");

		vp = (MyViewPager) findViewById(R.id.vp);
		indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
		adapter = new ExamSubjectAdapter(getSupportFragmentManager(), fragments);
		vp.setAdapter(adapter);
		vp.setScanScroll(false);
		tv_last.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				last();
			}
		});
		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				next();
			}
		});

		// A missing type_id closes the screen; otherwise the first request passes no skill id, and
		// its reply both lists the skills and brings the first skill's subjects.
		if (type_id == 0) {
			Toast.makeText(context, "测评题初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			showLoadingDialog();
			DataCenter.getExamSubjects(context, type_id, null,level_id);
		}
	}

	/**
	 * 按当前题目是否已作答设置下一步按钮的样式
	 */
	public void setNextEnabled() {
		// A choice of 0 means the page has no answer yet: the arrow shows green text then, and
		// white once the page is answered.
		int index = vp.getCurrentItem();
		boolean answered = ((ExamSubjectFragment) fragments.get(index)).getChoice() != 0;

		if (answered) {
			tv_next.setTextColor(0xFFFFFFFF);
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_arrow_next_normal);
			tv_next.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
		} else {
			tv_next.setTextColor(0xFF21A88A);
			Drawable drawable = getResources().getDrawable(
					R.drawable.icon_arrow_next);
			tv_next.setCompoundDrawablesWithIntrinsicBounds(null, null,
					drawable, null);
		}
	}

	/**
	 * 上一步
	 */
	private void last() {
		int index = vp.getCurrentItem();
		
		// The target page is index - 1, so from page 1 or 0 the user lands on the first page,
		// where there is nothing further back.
		if(index <= 1){
			tv_last.setVisibility(View.GONE);
		}else{
			tv_last.setVisibility(View.VISIBLE);
		}
		tv_next.setText("下一题");
		if (index > 0) {
			// When the previous page belongs to another skill, the indicator steps back one skill
			// and current_skill_id follows it.
			int s_id = ((ExamSubjectFragment) fragments.get(index - 1)).getSubjectId();
			int skill_id = subject_datas.get(String.valueOf(s_id)).getSkill_id();
			if (!TextUtils.isEmpty(current_skill_id)
					&& skill_id != Integer.parseInt(current_skill_id)) {
				current_skill_index--;
				indicator.next(current_skill_index);
				
				current_skill_id = String.valueOf(skill_id);
			}
			vp.setCurrentItem(index - 1);
		}
		setNextEnabled();
	}

	/**
	 * 下一步
	 */
	private void next() {
		int index = vp.getCurrentItem();
		int choice = ((ExamSubjectFragment) fragments.get(index)).getChoice();
		int s_id = ((ExamSubjectFragment) fragments.get(index)).getSubjectId();
		if (choice == 0) {
			Toast.makeText(context, "请选择答案", Toast.LENGTH_SHORT).show();
		} else {
			subject_answers.put(String.valueOf(s_id), String.valueOf(choice));

			// On the last loaded page, submit if every skill is loaded. Otherwise fetch the next
			// skill, unless it is already on its way, and onGetSubjects then calls next() to move
			// onto it.
			if (index == subject_total - 1) {
				if (skill_index == skill_count) {
					// 提交
					submit();
				} else if (!loading_skill) {
					loading_skill = true;
					DataCenter.getExamSubjects(context, type_id,
							skill_ids.get(skill_index),level_id);
				}
			} else {
				// Moving onto the last page with every skill loaded, the button reads 完成 because
				// the next tap submits; with 7 pages all loaded, leaving page 5 shows 完成.
				if(index == subject_total - 2 && skill_index == skill_count){
					tv_next.setText("完成");
				}else{
					tv_next.setText("下一题");
				}
				int s_id_next = ((ExamSubjectFragment) fragments.get(index + 1)).getSubjectId();
				int skill_id = subject_datas.get(String.valueOf(s_id_next)).getSkill_id();
				if (!TextUtils.isEmpty(current_skill_id)
						&& skill_id != Integer.parseInt(current_skill_id)) {
					current_skill_index++;
					indicator.next(current_skill_index);
					
					current_skill_id = String.valueOf(skill_id);
				}
				vp.setCurrentItem(index + 1);
				setNextEnabled();
				tv_last.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 提交答案
	 */
	private void submit() {
		// Sends skill and subject ids in load order together with the answers; the reply arrives
		// as the ExamResultEvent handled by getStatusResult.
		DataCenter.submitExam(context, type_id, skill_ids, subjects_ids,
				subject_answers,level_id);
	}

	@Subscribe
	public void getStatusResult(ExamResultEvent event) {
		RecordStatus data = event.data;
		// On failure the user stays on the last page, and tapping 下一题 again calls submit again.
		if (!data.status) {
			Toast.makeText(context, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(context, ExamOverActivity.class);
			i.putExtra("record_id", data.getRecord().getId());
			i.putExtra("type_id", type_id);
			i.putExtra("level_id", level_id);
			i.putExtra("age_name", age_name);
			startActivity(i);
			finish();
		}
	}

	@Subscribe
	public void onGetSubjects(ExamSubjectsEvent event) {
		dismissLoadingDialog();
		// The flag is cleared before the result is checked, so after a failed fetch another tap
		// asks for the same skill again, since skill_index has not moved.
		loading_skill = false;
		if (event.success) {
			// Only the first reply fills the skill list; later replies leave it as it is.
			if (skill_ids.size() == 0) {
				ArrayList<Skill> resultSkills = event.data.getSkills();
				if (resultSkills != null && resultSkills.size() > 0) {
					indicator.setDatas(resultSkills);
					for (Skill skill : resultSkills) {
						skill_ids.add(String.valueOf(skill.getId()));
						skills.put(String.valueOf(skill.getId()), skill);
					}
					skill_count = resultSkills.size();
				}
			}

			if (skill_count == 0) {
				fail();
			} else {

				if(current_skill_id == null){
					current_skill_id = skill_ids.get(skill_index);
				}

				int old_count = subject_total;

				ArrayList<Subject> subjects = event.data.getSubjects();
				// Each batch belongs to skill_ids[skill_index], the skill that was requested, so
				// every subject is tagged with it, and pages are numbered by the running
				// subject_total.
				String skill_id = skill_ids.get(skill_index);
				for (Subject subject : subjects) {
					subject_total++;

					subject.setSkill_id(Integer.parseInt(skill_id));

					subjects_ids.add(String.valueOf(subject.getId()));
					subject_datas.put(String.valueOf(subject.getId()), subject);
					ExamSubjectFragment fragment = new ExamSubjectFragment();
					fragment.setData(subject, subject_total);
					fragments.add(fragment);
				}
				skill_index++;
				adapter.notifyDataSetChanged();
				
				// old_count is 0 only for the first batch, which stays on page 0. For example,
				// with 3 skills a first batch of 4 gives subject_total 4; answering page 3 fetches
				// skill 1, and its 3 subjects make 7, after which next() moves to page 4 and sets
				// the indicator to 1.
				if(old_count != 0){
					next();
				}
			}
		} else {
			fail();
		}
	}

	private void fail() {
		// With no subjects loaded the exam cannot start, so the screen closes; otherwise only a
		// toast asks the user to try again.
		if (subjects_ids.size() == 0) {
			Toast.makeText(context, "测评题初始化失败，请稍后再试", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(context, "测评题加载失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}
}
