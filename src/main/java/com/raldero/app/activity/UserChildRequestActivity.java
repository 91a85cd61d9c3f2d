/*
 * Collects a kindergarten code for one child and submits a join request. The code can be typed in,
 * or chosen in UserChildSchoolSearchActivity, whose result is written back into the same field.
 * Every change to the field re-validates it, and a six-character value is checked through
 * DataCenter; the answer comes back as a SchoolStatusEvent that fills the message line. Submitting
 * sends the code and the child id from the launching intent to DataCenter, and the screen closes
 * when a RefreshUserInfoEvent arrives.
 */
package com.raldero.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.bean.School;
import com.raldero.app.events.RefreshUserInfoEvent;
import com.raldero.app.events.SchoolStatusEvent;
import com.squareup.otto.Subscribe;

/**
 * 申请入园页面
 */
public class UserChildRequestActivity extends BaseActivityAfterLogin {

    private EditText et_school_code;
    private TextView tv_child_info_search;
    private TextView tv_search_message;
    private TextView tv_submit;
    /**
     * The child the request is for; it stays 0 if the launching intent has no "child_id" extra.
     */
    private int child_id = 0;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_child_request;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        child_id = getIntent().getIntExtra("child_id", child_id);
        initView();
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

        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("申请入园");
        et_school_code = (EditText) findViewById(R.id.et_school_code);
        tv_child_info_search = (TextView) findViewById(R.id.tv_child_info_search);
        tv_search_message = (TextView) findViewById(R.id.tv_search_message);
        tv_submit = (TextView) findViewById(R.id.tv_submit);

        // setFlags replaces all the paint flags, anti-aliasing included, which is why the next
        // line switches anti-aliasing back on.
        tv_child_info_search.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_child_info_search.getPaint().setAntiAlias(true);

        et_school_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Only exactly six characters trigger a server check; "12345" or "1234567" just
                // shows the invalid-ID prompt, and no request is sent.
                if(keyword.length()==6){
                    DataCenter.checkcode(context,keyword);
                }else{
                    tv_search_message.setText("请输入有效幼儿园ID");
                }
            }
        });
        tv_child_info_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,UserChildSchoolSearchActivity.class);
                // Request code 201 ties this launch to the matching case in onActivityResult.
                startActivityForResult(intent, 201);
            }
        });
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String school_code = et_school_code.getText().toString();
                // Submit rejects only an empty field; it requires neither the six-character length
                // nor a successful check.
                if (TextUtils.isEmpty(school_code)) {
                    Toast.makeText(context, "请填写幼儿园ID", Toast.LENGTH_SHORT).show();
                } else {
                    DataCenter.joinRequest(context, school_code, child_id);
                }
            }
        });
    }

    /**
     * 接收返回值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 201:
                // A cancelled pick, a missing intent or bundle, or a result without a "school"
                // extra leaves the field unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    if(data==null) return;
                    Bundle bundle = data.getExtras();
                    if(bundle==null) return;
                    School school = (School) bundle.getSerializable("school");
                    if(school==null) return;
                    // setText fires the TextWatcher, so a six-character code picked from the list
                    // is checked and its name shown, just like a typed one.
                    et_school_code.setText(school.getCode());
                }
                break;
        }
    }

    @Subscribe
    public void onCheckCodeResult(SchoolStatusEvent event) {
        // event.status.status holds the check's outcome; on success, the message line shows the
        // matched school's name.
        if (event.status.status) {
            tv_search_message.setText(event.status.school.getName());
        } else {
            tv_search_message.setText("幼儿园ID无效");
        }
    }

    @Subscribe
    public void getUserInfo(RefreshUserInfoEvent event) {
        // Closes the screen on any RefreshUserInfoEvent, returning to the child list, which also
        // rebuilds on that event.
        finish();
    }
}
