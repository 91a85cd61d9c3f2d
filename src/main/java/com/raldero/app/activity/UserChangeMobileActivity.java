/*
 * Lets a logged-in user replace the account's mobile number using an SMS code. The password
 * arrives as the intent extra named password and is sent to DataCenter.changeMobile together with
 * the new number and the code. Requesting a code calls DataCenter.getCode. A successful
 * GetCodeEvent starts a Handler countdown that keeps the code button disabled, and the sending
 * flag blocks repeat requests until the request fails or the countdown ends. A PasswordStatusEvent
 * closes the screen.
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

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.raldero.app.R;
import com.raldero.app.events.GetCodeEvent;
import com.raldero.app.events.PasswordStatusEvent;
import com.squareup.otto.Subscribe;

/**
 * 修改手机号
 */
public class UserChangeMobileActivity extends BaseActivityAfterLogin {
    private EditText et_mobile, et_code;
    private TextView tv_getcode, tv_check;
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null if the starting intent lacks the extra; it is passed to changeMobile as it is.
        password = getIntent().getStringExtra("password");
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_change_mibile;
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

        et_mobile = (EditText)findViewById(R.id.et_mobile);
        et_code = (EditText)findViewById(R.id.et_code);
        tv_getcode = (TextView)findViewById(R.id.tv_getcode);
        tv_check = (TextView)findViewById(R.id.tv_check);

        tv_getcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a request is outstanding or the countdown runs. sending
                // is set before the request, so a double tap sends only one.
                if (!sending) {
                    String mobile = et_mobile.getText().toString();
                    if (!TextUtils.isEmpty(mobile)) {
                        sending = true;
                        DataCenter.getCode(context, mobile, "4");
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
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(context, "请输入手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(code)) {
                    Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
                } else {
                    DataCenter.changeMobile(context, password, mobile, code, 2);
                }
            }
        });
    }

    @Subscribe
    public void onGetCode(GetCodeEvent event) {
        // On failure only the flag is cleared, so the user can ask again; on success sending stays
        // true until the countdown ends.
        if (event.success) {
            Toast.makeText(context, "短信已发送，请查收", Toast.LENGTH_SHORT).show();
            startTimer();
        } else {
            sending = false;
        }
    }

    @Subscribe
    public void checkOver(PasswordStatusEvent event) {
        finish();
    }

    /**
     * Seconds left on the countdown; reset to 30 when it ends or when the screen is destroyed.
     */
    private int time = 30;
    private boolean sending = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick comes 1000 ms after the last. startTimer shows (30s), the ticks show 29
            // down to 1, and the tick that reaches 0 restores the label, resets time and clears
            // sending, so the button stays locked for about 30 s.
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
        }
    };

    private void startTimer() {
        tv_getcode.setText("(" + time + "s)");
        tv_getcode.setEnabled(false);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the queued tick so the handler stops updating views of a closed screen.
        handler.removeMessages(0);
        sending = false;
        time = 30;
    }
}
