/*
 * Ends an assessment by showing the child's title and offering two actions: open the report for
 * the new record, or restart the same exam. type_id, record_id, level_id and age_name come from
 * the intent and are passed on unchanged to ExamRecordInfoActivity or ExamActivity. The restart
 * confirmation dialog is built once in onCreate and shown on each tap of ll_again.
 */
package com.raldero.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.base.utils.BaseUtils;
import com.raldero.app.R;
import com.raldero.app.bean.Child;

public class ExamOverActivity extends BaseActivityAfterLogin {
	private int type_id = 0;
	private int record_id = 0;
	private int level_id;
	private LinearLayout ll_report;
	private LinearLayout ll_again;
	private Dialog restartDialog;
	private String age_name;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_exam_over;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type_id = getIntent().getIntExtra("type_id", 0);
		// Defaults to 0 when the intent has none; this screen only forwards it to the report.
		record_id = getIntent().getIntExtra("record_id", 0);
		level_id = getIntent().getIntExtra("level_id", 0);
		age_name = getIntent().getStringExtra("age_name");
		// The dialog is built before the views, so restartDialog is set by the time ll_again can
		// be tapped.
		initRestartAlert();
		initView();
	}

	@Override
	public void initView() {
		ImageView head_left = (ImageView) findViewById(R.id.head_left);
		ImageView head_right = (ImageView) findViewById(R.id.head_right);
		head_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		head_left.setImageResource(R.drawable.icon_back);

		TextView title = (TextView) findViewById(R.id.head_title);
		ll_report = (LinearLayout) findViewById(R.id.ll_report);
		ll_again = (LinearLayout) findViewById(R.id.ll_again);
		Child child = DataCenter.getNowChild();
		if (child != null) {
			// level_id 0 titles the screen with the child's age worked out from the birthday,
			// otherwise with the age_name passed in.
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

		ll_report.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, ExamRecordInfoActivity.class);
				i.putExtra("type_id", type_id);
				i.putExtra("record_id", record_id);
				i.putExtra("level_id", level_id);
				i.putExtra("age_name", age_name);
				startActivity(i);
				// Opening the report closes this screen, so going back from the report does not
				// return here.
				finish();
			}
		});
		ll_again.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				restartDialog.show();
			}
		});
	}

	/**
	 * 用弹框提示是否重新测试
	 */
	public void initRestartAlert() {
		restartDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		View outerView = LayoutInflater.from(context).inflate(
				R.layout.dialog_exam_alert, null);
		restartDialog.setContentView(outerView);

		TextView tv_content = (TextView) outerView
				.findViewById(R.id.tv_content);
		TextView tv_positive = (TextView) outerView
				.findViewById(R.id.tv_positive);
		TextView tv_nagetive = (TextView) outerView
				.findViewById(R.id.tv_nagetive);

		tv_content.setText("您确定要重新测试吗？");
		tv_nagetive.setText("取消");
		tv_positive.setText("确定");
		tv_nagetive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restartDialog.dismiss();
			}
		});
		tv_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming starts a fresh ExamActivity with the same type, level and age name;
				// this screen stays underneath it, and only the dialog is dismissed.
				Intent i = new Intent(context, ExamActivity.class);
				i.putExtra("type_id", type_id);
				i.putExtra("level_id", level_id);
				i.putExtra("age_name", age_name);
				startActivity(i);
				restartDialog.dismiss();
			}
		});
	}
}
