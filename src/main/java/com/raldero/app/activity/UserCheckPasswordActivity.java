/*
 * The user types the password, which is sent through DataCenter.changeMobile with two null
 * arguments and 1 as the last. When a PasswordStatusEvent arrives on the Otto bus, the password
 * kept from the tap is put in the intent for UserChangeMobileActivity, and this screen closes. The
 * handler reads the stored field rather than the text box, so it relies on a tap having set it
 * first.
 */
package com.raldero.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.events.PasswordStatusEvent;
import com.squareup.otto.Subscribe;

/**
 * 修改手机号第一步: checks the password, then opens UserChangeMobileActivity with it.
 */
public class UserCheckPasswordActivity extends BaseActivityAfterLogin {
    private EditText et_pwd;
    /**
     * Set only when the typed text is non-empty; it stays null if an event arrives before any such
     * tap.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_check_pwd;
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
        ((TextView) findViewById(R.id.head_title)).setText("修改手机号");

        et_pwd = (EditText) findViewById(R.id.et_pwd);
        findViewById(R.id.tv_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = et_pwd.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Kept before the request goes out so checkOver can pass the same value on.
                    password = pwd;
                    DataCenter.changeMobile(context, pwd, null, null, 1);
                }
            }
        });
    }

    /**
     * Any PasswordStatusEvent triggers the move; the event's contents are not looked at.
     */
    @Subscribe
    public void checkOver(PasswordStatusEvent event) {
        Intent intent = new Intent(context, UserChangeMobileActivity.class);
        intent.putExtra("password", password);
        startActivity(intent);
        finish();
    }
}
