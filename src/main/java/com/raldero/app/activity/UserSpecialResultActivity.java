/*
 * Takes an extraction code, sends it to DataCenter.getSpecialResult, and when a SpecialResultEvent
 * arrives opens CommonWebActivity on a result URL built from the event, then closes.
 */
package com.raldero.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.base.common.Constants;
import com.raldero.app.R;
import com.raldero.app.events.SpecialResultEvent;
import com.squareup.otto.Subscribe;

/**
 * 提取码页面
 * 
 */
public class UserSpecialResultActivity extends BaseActivityAfterLogin {

	private EditText et_keyword;// 输入提取码
	private TextView tv_submit;// 提交按钮

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_user_special_result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	public void initView() {
		ImageView head_left = (ImageView) findViewById(R.id.head_left);
		head_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
        head_left.setImageResource(R.drawable.icon_back);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("提取码");
		// Declared final so the submit listener below can read it.
		final EditText et_keyword = (EditText) findViewById(R.id.et_keyword);
		TextView tv_submit = (TextView) findViewById(R.id.tv_submit);
		
		tv_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String look_code = et_keyword.getText().toString();
				// An empty code shows a toast and sends no request.
				if(TextUtils.isEmpty(look_code)){
					Toast.makeText(context, "请输入提取码", Toast.LENGTH_SHORT).show();
				}else{
					DataCenter.getSpecialResult(context, look_code);
				}
			}
		});
	}
	
	@Subscribe
	public void checkResult(SpecialResultEvent event){
		Intent intent = new Intent(context, CommonWebActivity.class);
		// The URL uses the look_code carried by the event, not the text in the field.
		intent.putExtra("url", Constants.BASE_URL + "/user/share/result?look_code="+event.look_code+"&full=1");
		startActivity(intent);
		// Closing here takes this screen off the back stack, so going back from the web page skips
		// it.
		finish();
	}
}
