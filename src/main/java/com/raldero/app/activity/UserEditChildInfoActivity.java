/*
 * Lets the user edit an existing child's details or add a new child, and sends the result to
 * DataCenter. When a Child arrives in the "child" extra, the screen is in edit mode: the fields
 * start filled in, the school section is hidden, and submit calls updateChild. Otherwise submit
 * calls createChild with the school code. Server results come back through the @Subscribe methods,
 * which close the screen. When the "from" extra is "first", the screen leads to HomeActivity and
 * won't let the user leave until a child exists.
 */
package com.raldero.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.bigkoo.pickerview.OptionsPickerView;
import com.raldero.app.R;
import com.raldero.app.bean.Child;
import com.raldero.app.bean.PickDateBean;
import com.raldero.app.bean.PickItemBean;
import com.raldero.app.bean.School;
import com.raldero.app.bean.User;
import com.raldero.app.events.AddChildEvent;
import com.raldero.app.events.RefreshUserInfoEvent;
import com.raldero.app.events.SchoolStatusEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 修改和添加宝宝信息
 *
 */
public class UserEditChildInfoActivity extends BaseActivityAfterLogin {
	
	/**
	 * Number of years the birthday picker reaches back. It is also the picker's default year
	 * index: getDates lists MAX_AGE + 1 years, oldest first, so index MAX_AGE is the current year.
	 */
	public static final int MAX_AGE = 6;

	private EditText et_name;//姓名
	private LinearLayout ll_school, ll_child_info_birthday;
	private TextView tv_birthday;
	private LinearLayout ll_sex_boy, ll_sex_girl;
	private ImageView iv_sex_boy, iv_sex_girl;
	
	private EditText et_school_code;
	private TextView tv_child_info_search;//搜索幼儿园
	private TextView tv_search_message;//返回的搜索信息
	
	private TextView tv_submit;
	
	private Dialog leaveDialog;//离开提示框

	private int sex = 0;//0表示未选择性别，1表示选择了男，2表示选择了女
	/**
	 * Non-null means edit mode. It decides between updateChild and createChild and whether the
	 * school section is shown.
	 */
	private Child child;
	
	/**
	 * Rebuilt each time the picker opens. The selection listener indexes into this field, so it
	 * must be set before the user can pick.
	 */
	private ArrayList<PickItemBean<PickItemBean<PickDateBean>>> dates;
	
	/**
	 * Compared with "first" to choose first-run navigation after a child is added or the user info
	 * is refreshed.
	 */
	private String from;
	
	/**
	 * Recomputed on each back press by comparing the fields with the stored child.
	 */
	private boolean has_changed = false;//是否发生修改

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_user_edit_child_info;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getStringExtra("from");
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			child = (Child) bundle.getSerializable("child");
		}
		initView();
	}
	
	@Override
	public void initView() {
		ImageView head_left = (ImageView) findViewById(R.id.head_left);
		TextView head_title = (TextView) findViewById(R.id.head_title);
		head_title.setText("宝宝信息");
		et_name = (EditText) findViewById(R.id.et_name);
		ll_school = (LinearLayout) findViewById(R.id.ll_school);
		ll_child_info_birthday = (LinearLayout) findViewById(R.id.ll_child_info_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		ll_sex_boy = (LinearLayout) findViewById(R.id.ll_sex_boy);
		ll_sex_girl = (LinearLayout) findViewById(R.id.ll_sex_girl);
		iv_sex_boy = (ImageView) findViewById(R.id.iv_sex_boy);
		iv_sex_girl = (ImageView) findViewById(R.id.iv_sex_girl);
		et_school_code = (EditText) findViewById(R.id.et_school_code);
		tv_child_info_search = (TextView) findViewById(R.id.tv_child_info_search);
		tv_search_message = (TextView) findViewById(R.id.tv_search_message);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		
		head_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the user has no children, back only shows a toast, so a first child must
				// be submitted before the screen can be left.
				User user = DataCenter.user.getUser();
				ArrayList<Child> children = user.getChildrens();
				if(children != null && children.size() != 0) {
					if(child != null) {//如果是修改宝宝信息，当数据发生变化时给出提示窗口
						has_changed = false;
						String name = et_name.getText().toString();
						String birthday = tv_birthday.getText().toString();
						// A name counts as changed only when it is non-empty and differs from the
						// stored one (or the stored one is empty). Clearing the field is not
						// treated as a change; the birthday follows the same rule.
						if(!TextUtils.isEmpty(name) && (TextUtils.isEmpty(child.getName()) || !name.equals(child.getName()))) {
							has_changed = true;
						}
						if(!TextUtils.isEmpty(birthday) && (TextUtils.isEmpty(child.getBirthday()) || !birthday.equals(child.getBirthday()))) {
							has_changed = true;
						}
						// A sex of 0 means nothing was chosen. In edit mode it is preset from the
						// child when that value is 1 or 2, so only a different choice counts.
						if(sex != 0 && sex != child.getSex()) {
							has_changed = true;
						}
						if(has_changed) {//如果数据发生了变化
							leaveDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
							View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_exam_alert, null);
							leaveDialog.setContentView(dialogView);
							TextView tv_content = (TextView) dialogView.findViewById(R.id.tv_content);
							TextView tv_positive = (TextView) dialogView.findViewById(R.id.tv_positive);
							TextView tv_nagetive = (TextView) dialogView.findViewById(R.id.tv_nagetive);
							tv_content.setText("确定放弃这次修改吗？");
							tv_nagetive.setText("取消");
							tv_positive.setText("确定");
							tv_nagetive.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									leaveDialog.dismiss();
								}
							});
							tv_positive.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									finish();
									leaveDialog.dismiss();
								}
							});
							leaveDialog.show();
							leaveDialog.setCanceledOnTouchOutside(true);
						} else {
							finish();
						}
					}
					else finish();
				} else Toast.makeText(context, "提交1个宝宝信息就可以使用测评app了", Toast.LENGTH_SHORT).show();
			}
		});
		head_left.setImageResource(R.drawable.icon_back);
		// Underlines the search link text; anti-aliasing keeps the underlined text smooth.
		tv_child_info_search.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_child_info_search.getPaint().setAntiAlias(true);
		
		ll_child_info_birthday.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInputFrom();
				OptionsPickerView pvOptions = new OptionsPickerView.Builder(context, new OptionsPickerView.OnOptionsSelectListener() {
					
					@Override
					public void onOptionsSelect(int options1, int option2, int options3, View v) {
						// Builds "year-month-day" from the node texts. getDates zero-pads months
						// and days, so picking 2020, 3 and 7 gives "2020-03-07".
						tv_birthday.setText(dates.get(options1).getPickerViewText() + "-" + dates.get(options1).get(option2).getPickerViewText() + "-" + dates.get(options1).get(option2).get(options3).getPickerViewText());
					}
				}).setLabels("年", "月", "日").build();
				// Rebuilt on every open so the range follows today's date.
				dates = getDates();
				pvOptions.setPicker(dates, dates, dates);
				// Preselects today: year index MAX_AGE (the current year), its last month (the
				// current month) and that month's last day (today). For example, on 15 March the
				// last month is March and its days run 1..15, so day index 14 is chosen.
				pvOptions.setSelectOptions(MAX_AGE, dates.get(MAX_AGE).size() - 1, dates.get(MAX_AGE).get(dates.get(MAX_AGE).size() - 1).size() - 1);
				pvOptions.show();
			}
		});
		
		ll_sex_boy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sex = 1;
				iv_sex_boy.setImageResource(R.drawable.icon_sex_boy_checked);
				iv_sex_girl.setImageResource(R.drawable.icon_sex_girl);
			}
		});
		
		ll_sex_girl.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sex = 2;
				iv_sex_boy.setImageResource(R.drawable.icon_sex_boy);
				iv_sex_girl.setImageResource(R.drawable.icon_sex_girl_checked);
			}
		});
		
		et_school_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//输入之前调用
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//输入过程中调用
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				// Only a 6-character code is sent for checking, and the reply arrives in
				// onCheckCodeResult. Any other length, including empty, shows the prompt. Text set
				// from onActivityResult passes through here too.
				if(keyword.length() == 6) {
					DataCenter.checkcode(context, keyword);
				} else {
					tv_search_message.setText("请输入有效幼儿园识别码");
				}
			}
		});
		
		tv_child_info_search.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserChildSchoolSearchActivity.class);
				// Request code 201 is matched in onActivityResult.
				startActivityForResult(intent, 201);
			}
		});
		
		tv_submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString();
				String birthday = tv_birthday.getText().toString();
				// Checks name, then birthday, then sex. The first failure shows a toast and
				// nothing is sent.
				if(TextUtils.isEmpty(name)) Toast.makeText(context, "请填写姓名", Toast.LENGTH_SHORT).show();
				else if(TextUtils.isEmpty(birthday)) Toast.makeText(context, "请设置生日", Toast.LENGTH_SHORT).show();
				else if(sex == 0) Toast.makeText(context, "请选择性别", Toast.LENGTH_SHORT).show();
				else {
					if(child != null) {
						// Edit mode sends only the child id and the three fields. The school code
						// is sent only on create, because the school section is hidden when
						// editing.
						DataCenter.updateChild(context, child.getId(), name, birthday, sex);
					} else DataCenter.createChild(context, name, birthday, sex, et_school_code.getText().toString());
				}

			}
		});
		
		// Edit mode hides the school section. performClick reuses the sex listeners so the field
		// and icons are set together. A sex value other than 1 or 2 leaves sex at 0. Only the
		// first-run path refreshes the user on open: any refresh closes the other paths.
		if(child != null) {
			ll_school.setVisibility(View.GONE);
			et_name.setText(child.getName());
			tv_birthday.setText(child.getBirthday());
			if(child.getSex() == 1) ll_sex_boy.performClick();
			else if(child.getSex() == 2) ll_sex_girl.performClick();
		} else if("first".equals(from)) DataCenter.refreshUserInfo(context);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case 201://获取幼儿园信息
			// The code field is filled only for an OK result that carries a "school" extra.
			// Setting the text fires the watcher, which checks the code if it has 6 characters.
			if (resultCode == Activity.RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				if(bundle != null) {
					School school = (School) bundle.getSerializable("school");
					if(school != null) {
						et_school_code.setText(school.getCode());
					}
				}
			}
			break;
		}
	}
	
	/**隐藏输入键盘*/
	private void hideSoftInputFrom(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
        	// The decor view's window token identifies this window, so the keyboard it shows is
        	// hidden.
        	imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
	}
	
	@Subscribe
	public void onAddChildResult(AddChildEvent event) {
		// On first run, HomeActivity is opened before this screen closes. Otherwise this screen
		// just closes after asking for a user refresh.
		if(!TextUtils.isEmpty(from) && from.equals("first")) {
			startActivity(new Intent(context, HomeActivity.class));
		}
		DataCenter.refreshUserInfo(context);
		finish();
	}
	
	@Subscribe
	public void onCheckCodeResult(SchoolStatusEvent event) {
		// A valid code shows the school's name; an invalid one shows an error message in the same
		// line.
		if(event.status.status){
			tv_search_message.setText(event.status.school.getName());
		}else{
			tv_search_message.setText("幼儿园识别码无效");
		}
	}
	
	/**
	 * Builds a year → month → day tree for the picker. It covers days from today's date MAX_AGE
	 * years back through today, so every year has at least one month.
	 */
	private ArrayList<PickItemBean<PickItemBean<PickDateBean>>> getDates() {
		ArrayList<PickItemBean<PickItemBean<PickDateBean>>> years = new ArrayList<PickItemBean<PickItemBean<PickDateBean>>>();
		Calendar c = Calendar.getInstance();
		int maxyear = c.get(Calendar.YEAR);
		int current_month = c.get(Calendar.MONTH);
		int current_date = c.get(Calendar.DATE);
		// Years go oldest first, from MAX_AGE years ago up to and including the current year,
		// which gives MAX_AGE + 1 entries.
		for(int i = maxyear - MAX_AGE; i <= maxyear; i ++) {
			PickItemBean<PickItemBean<PickDateBean>> months = new PickItemBean<PickItemBean<PickDateBean>>();
			int start_month = 0;//循环的起始月份
			int max_month = 11;//循环的终止月份
			// The oldest year starts at the current month and the current year stops at it; the
			// years in between keep all twelve months.
			if(i == maxyear - MAX_AGE) {
				start_month = current_month;
			}
			if(i == maxyear) {
				max_month = current_month;
			}
			for(int j = start_month; j <= max_month; j ++) {
				PickItemBean<PickDateBean> dates = new PickItemBean<PickDateBean>();
				Calendar calendar = Calendar.getInstance();
				// Calendar months count from 0, so j + 1 is the next month, and day 0 rolls back
				// to the last day of month j. For example, set(2024, 2, 0) gives 29 February, so
				// max_date is 29; for j = 11, month 12 rolls into January of the next year and day
				// 0 gives 31 December.
				calendar.set(i, j + 1, 0);
				int max_date = calendar.get(Calendar.DATE);//该年该月的最大天数
				int start_date = 1;
				// In the oldest year's current month, days start at today's date, so the range
				// goes back exactly MAX_AGE years.
				if(i == maxyear - MAX_AGE){
					if(j == current_month) {
						start_date = current_date;
					}
				}
				// The current month of the current year ends at today, so no future date can be
				// picked.
				if(i == maxyear && j == current_month) {
					max_date = current_date;
				}
				for(int k = start_date; k <= max_date; k ++) {
					// Pads to two digits, so 7 becomes "07".
					String dateString = k < 10 ? "0" + k : "" + k;
					PickDateBean date = new PickDateBean(dateString);
					dates.add(date);
				}
				// Month labels are 1-based and padded, so j = 0 gives "01".
				String monthString = (j + 1 < 10) ? "0" + (j + 1) : ""+(j + 1);
				dates.setText(monthString);
				months.add(dates);
			}
			months.setText(String.valueOf(i));
			years.add(months);
		}
		return years;
	}
	
	/**
	 * 更新用户信息的回调
	 */
	@Subscribe
	public void getUserInfo(RefreshUserInfoEvent event) {
		// On first run the screen stays open until the refreshed user has at least one child, then
		// goes to HomeActivity. On any other path, every refresh event closes the screen.
		if(!TextUtils.isEmpty(from) && from.equals("first")) {
			User user = DataCenter.user.getUser();
			ArrayList<Child> children = user.getChildrens();
			if(children != null && children.size() != 0) {
				startActivity(new Intent(context, HomeActivity.class));
				finish();
			}
		} else finish();
	}
}
