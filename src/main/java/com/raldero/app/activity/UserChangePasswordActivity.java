/*
 * Asks for the old password and a new one typed twice, checks that none is empty and that the two
 * new entries match, then sends all three to DataCenter.changePassword. While the stored user
 * still has a default password, both the header back icon and the back key refuse to leave and
 * show a toast. In that state the screen closes only through checkOver when a PasswordStatusEvent
 * arrives, or normally once that flag is cleared.
 */
package com.raldero.app.activity;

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

public class UserChangePasswordActivity extends BaseActivityAfterLogin {

    private EditText et_pwd, et_pwd2, et_pwd3;
    private TextView tv_resetpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_change_pwd;
    }

    @Override
    public void initView() {
        ImageView head_left = (ImageView) findViewById(R.id.head_left);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read on each tap, so back works as soon as the stored user no longer
                // has a default password.
                if (DataCenter.user.getUser().isDefault_password()) {
                    Toast.makeText(context, "为了您的帐号信息安全，请修改密码", Toast.LENGTH_SHORT).show();
                } else {
                    finish();
                }
            }
        });
        head_left.setImageResource(R.drawable.icon_back);
        ((TextView) findViewById(R.id.head_title)).setText("修改密码");

        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        et_pwd3 = (EditText) findViewById(R.id.et_pwd3);
        tv_resetpwd = (TextView) findViewById(R.id.tv_resetpwd);

        tv_resetpwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = et_pwd.getText().toString();
                String pwd2 = et_pwd2.getText().toString();
                String pwd3 = et_pwd3.getText().toString();
                // Checks run in order and stop at the first failure; an empty confirmation gets
                // the same mismatch message as one that differs.
                if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入旧密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd2)) {
                    Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd3)) {
                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                } else if (!pwd3.equals(pwd2)) {
                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // The confirmation is sent as well, even though it equals pwd2 at this point.
                    DataCenter.changePassword(context, pwd, pwd2, pwd3);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (DataCenter.user.getUser().isDefault_password()) {
            Toast.makeText(context, "为了您的帐号信息安全，请修改密码", Toast.LENGTH_SHORT).show();
        } else {
            finish();
        }
    }

    @Subscribe
    public void checkOver(PasswordStatusEvent event) {
        // Closes without checking the default-password flag that both back handlers check.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
