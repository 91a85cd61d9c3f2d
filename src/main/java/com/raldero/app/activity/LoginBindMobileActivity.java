/*
 * Lets the user enter a mobile number, request an SMS code for it and submit the pair through
 * DataCenter, then sends them on according to the result. Clicks start the requests, and the
 * replies arrive as bus events handled by the @Subscribe methods. The sending flag and the time
 * counter are shared by the code button, the GetCodeEvent handler and the handler-driven
 * countdown, which together keep the button disabled while a code is pending. A successful check
 * either opens the next screen and posts CloseLoginEvent, or opens password setup.
 */
package com.raldero.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.AppBus;
import com.base.BaseActivity;
import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.bean.User;
import com.raldero.app.events.CloseLoginEvent;
import com.raldero.app.events.GetCodeEvent;
import com.raldero.app.events.RegisterEvent;
import com.squareup.otto.Subscribe;

/**
 * 类名：LoginBindMobileActivity.java
 * 功能说明:绑定手机号
 */
public class LoginBindMobileActivity extends BaseActivity {
    private TextView tv_getcode;
    private TextView tv_check;
    private EditText et_mobile;
    private EditText et_code;
    /**
     * Seconds left in the resend countdown; set back to 30 when the countdown ends or the activity
     * is destroyed.
     */
    private int time = 30;
    /**发送验证码标识**/
    private boolean sending = false;
    /**
     * Each message is one tick of the countdown: from time 30, startTimer shows (30s), then ticks
     * show (29s) through (1s) and schedule the next one. The tick that brings time to 0 restores
     * the button, so it stays disabled for about 30 seconds.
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
        return R.layout.activity_login_bind_mobile;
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
        head_title.setText("验证手机号");
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_code = (EditText) findViewById(R.id.et_code);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        tv_check = (TextView) findViewById(R.id.tv_check);
        tv_getcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // While sending is true, taps do nothing. It is set before the request so a second
                // tap before the reply is also ignored, and it is cleared by onGetCode on failure
                // or by the final tick.
                if (!sending) {
                    String mobile = et_mobile.getText().toString();
                    if (!TextUtils.isEmpty(mobile)) {
                        sending = true;
                        DataCenter.getWXRegisterCode(context, mobile);
                    } else {
                        Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        tv_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String mobile = et_mobile.getText().toString();
                String code = et_code.getText().toString();
                // Only emptiness is checked here; whether the code is accepted is decided from the
                // RegisterEvent handling.
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    DataCenter.wxcheck(context, mobile, code);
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
            sending = false;
        }
    }

    @Subscribe
    public void onRegisterResult(RegisterEvent event) {
        // The outcome is read from DataCenter.user, not from the event. A true status with a user
        // whose children list is non-empty goes home. A user with no children goes to child info
        // editing with from=first. Both of these then post CloseLoginEvent and finish. A true
        // status with no user opens password setup and leaves this screen open.
        boolean success = DataCenter.user.isStatus();
        if (success) {
            if (DataCenter.user.getUser() != null) {
                User user = DataCenter.user.getUser();
                if(user.getChildrens() != null && user.getChildrens().size()>0){
                    //跳转到home
                    Intent intent = new Intent(context, HomeActivity.class);
                    startActivity(intent);
                }else{
                    //完善资料
                    Intent intent = new Intent(context, UserEditChildInfoActivity.class);
                    intent.putExtra("from","first");
                    startActivity(intent);
                }
                AppBus.getInstance().post(new CloseLoginEvent());
                finish();
            } else {
                Intent intent = new Intent(context, LoginSetPasswordActivity.class);
                startActivity(intent);
            }

        } else {
            Toast.makeText(context, "验证码错误！", Toast.LENGTH_SHORT).show();
        }
    }

    private void startTimer() {
        tv_getcode.setText("(" + time + "s)");
        tv_getcode.setEnabled(false);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued ticks keeps the handler from updating views after the activity is
        // destroyed.
        handler.removeMessages(0);
        sending = false;
        time = 30;
    }
    @Subscribe
    public void close(CloseLoginEvent event){
        finish();
    }

}
