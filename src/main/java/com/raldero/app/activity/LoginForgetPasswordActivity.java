/*
 * Resets a forgotten password in two steps: it requests an SMS code for the entered mobile number,
 * then submits the number, the code and the password typed twice through DataCenter.resetpwd.
 * Replies arrive as bus events. GetCodeEvent starts the resend countdown or cancels the pending
 * state, and ResetPasswordEvent closes the screen. The sending flag and the time counter are
 * shared by the code button, onGetCode and the handler, which counts down from 30 and re-enables
 * the button at zero.
 */
package com.raldero.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.events.GetCodeEvent;
import com.raldero.app.events.ResetPasswordEvent;
import com.squareup.otto.Subscribe;

/**
 * 忘记密码：通过短信验证码重置密码
 */
public class LoginForgetPasswordActivity extends BaseActivity {
    private TextView tv_getcode;
    private TextView tv_register;
    private EditText et_mobile;
    private EditText et_code;
    private EditText et_pwd;
    private EditText et_pwd2;
    /**
     * Seconds remaining before another code may be requested.
     */
    private int time = 30;
    /**发送验证码标识**/
    private boolean sending = false;
    /**
     * Tick handler: it decrements time and shows (29s) down to (1s), scheduling itself again every
     * second. On the tick that reaches 0 it restores the label, resets time to 30 and clears
     * sending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            time--;
            if (time > 0) {
                tv_getcode.setText("(" + time + "s)");
                tv_getcode.setEnabled(false);
                handler.sendEmptyMessageDelayed(0, 1000);
            } else {
                tv_getcode.setText("获取验证码");
                time = 30;
                sending = false;
                tv_getcode.setEnabled(true);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_forgetpassword;
    }

    @Override
    public void initView() {
        ImageView head_left = (ImageView) findViewById(R.id.head_left);
        head_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        head_left.setImageResource(R.drawable.icon_back);
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("忘记密码");
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_pwd2 = (EditText) findViewById(R.id.et_pwd2);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        tv_register = (TextView) findViewById(R.id.tv_register);
        tv_getcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while sending is true, so repeated taps during a pending request or a
                // running countdown send nothing. It is set before the call so that a tap before
                // the reply also does nothing.
                if (!sending) {
                    String mobile = et_mobile.getText().toString();
                    if (!TextUtils.isEmpty(mobile)) {
                        sending = true;
                        DataCenter.getCode(context, mobile, "2");
                    } else {
                        Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobile = et_mobile.getText().toString();
                String code = et_code.getText().toString();
                String pwd = et_pwd.getText().toString();
                String pwd2 = et_pwd2.getText().toString();
                // The checks run in this order and stop at the first failure. An empty
                // confirmation is reported as a mismatch, and the reset is requested only when
                // both passwords are non-empty and equal.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd2)) {
                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                } else if (!pwd.equals(pwd2)) {
                    Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    DataCenter.resetpwd(context, mobile,code,pwd,pwd2);
                }
            }
        });

    }

    @Subscribe
    public void onGetCode(GetCodeEvent event) {
        if (event.success) {
            Toast.makeText(context, "短信已发送，请查收", Toast.LENGTH_SHORT).show();
            startTimer();
        } else {
            // A failed request clears sending at once, so the user can retry without waiting for a
            // countdown.
            sending = false;
        }
    }

    @Subscribe
    public void onResetPwdResult(ResetPasswordEvent event) {
        finish();
    }

    private void startTimer() {
        // Shows the full 30 before the first tick and disables the button; the handler takes over
        // one second later.
        tv_getcode.setText("(" + time + "s)");
        tv_getcode.setEnabled(false);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing queued ticks stops the handler from touching views after the screen is gone.
        handler.removeMessages(0);
        sending = false;
        time = 30;
    }
}
