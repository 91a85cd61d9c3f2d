/*
 * Login screen for phone and password login and for platform login. onCreate restores any saved
 * user and, if one is present, forwards straight on. A user with children goes to HomeActivity; a
 * user without children goes to UserEditChildInfoActivity with "from" set to "first". Phone login
 * goes through DataCenter.login, and platform login goes through UMShareAPI and then
 * DataCenter.wxlogin. Both replies arrive as a LoginEvent in onLoginResult, which applies the same
 * routing. A RegisterEvent or a CloseLoginEvent closes the screen.
 */
package com.raldero.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivity;
import com.base.DataCenter;
import com.base.utils.BaseUtils;
import com.raldero.app.R;
import com.raldero.app.bean.User;
import com.raldero.app.events.CloseLoginEvent;
import com.raldero.app.events.LoginEvent;
import com.raldero.app.events.RegisterEvent;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    private TextView tv_login, tv_forget_pwd;
    private EditText et_mobile, et_password;
    private LinearLayout ll_wx_login;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataCenter.restoreUserInfo(context);
        if (DataCenter.user != null && DataCenter.user.getUser() != null) {
            // A user with at least one child goes home; a null or empty child list opens the child
            // info screen in its first-time mode.
            if (DataCenter.user.getUser().getChildrens() != null && DataCenter.user.getUser().getChildrens().size() > 0) {
                startActivity(new Intent(context, HomeActivity.class));
                finish();
            } else {
                Intent intent = new Intent(context, UserEditChildInfoActivity.class);
                intent.putExtra("from", "first");
                startActivity(intent);
                finish();
            }
        }
        initView();
    }

    @Override
    public void initView() {
        TextView head_title = (TextView) findViewById(R.id.head_title);
        head_title.setText("登录");
        TextView register = (TextView) findViewById(R.id.head_right_text);
        register.setText("注册");
        register.setTextColor(Color.WHITE);
        register.setVisibility(View.VISIBLE);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, RegisterActivity.class));
            }
        });
        tv_forget_pwd = (TextView) findViewById(R.id.tv_forget_pwd);
        tv_login = (TextView) findViewById(R.id.tv_login);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_password = (EditText) findViewById(R.id.et_password);
        ll_wx_login = (LinearLayout) findViewById(R.id.ll_wx_login);
        tv_forget_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, LoginForgetPasswordActivity.class));
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty mobile is reported before the password is looked
                // at, and the request is sent only when both fields are non-empty.
                String mobile = et_mobile.getText().toString();
                String password = et_password.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(context, "请填写手机号", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
                } else {
                    DataCenter.login(context, mobile, password);
                }
            }
        });

        ll_wx_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wxLogin();
            }
        });

    }

    @Subscribe
    public void onRegisterResult(RegisterEvent event) {
        finish();
    }

    @Subscribe
    public void onLoginResult(LoginEvent event) {
        // A platform login goes on to bind a mobile number, and this screen stays open behind it.
        if (event.iswx) {
            startActivity(new Intent(context, LoginBindMobileActivity.class));
        } else {
            // If no user is present after the login, nothing happens and the screen stays.
            // Otherwise the routing matches onCreate and the screen closes in both branches.
            if (DataCenter.user != null && DataCenter.user.getUser() != null) {
                User user = DataCenter.user.getUser();
                if (user.getChildrens() != null && user.getChildrens().size() > 0) {
                    startActivity(new Intent(context, HomeActivity.class));
                } else {
                    Intent intent = new Intent(context, UserEditChildInfoActivity.class);
                    intent.putExtra("from", "first");
                    startActivity(intent);
                }
                finish();
            }
        }
    }


    public void wxLogin() {
        // Platform login starts only when the client app is installed; otherwise the user is asked
        // to install it.
        if (BaseUtils.isAvilible(context, "com.tencent.mm")) {
            // Results come back through umAuthListener, and the loading dialog stays up until one
            // of its callbacks dismisses it.
            UMShareAPI.get(context).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
            showLoadingDialog();
        } else {
            Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
        }
    }

    /**
     * Shows the loading dialog when authorization starts and dismisses it on complete, error or
     * cancel.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            showLoadingDialog();
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // The SDK's profile keys are renamed to the server's fields: name becomes nickname,
            // gender becomes sex and iconurl becomes avatar, while unionid and openid keep their
            // names. Missing keys go in as null values.
            HashMap<String, String> params = new HashMap<>();
            params.put("unionid", map.get("unionid"));
            params.put("openid", map.get("openid"));
            params.put("nickname", map.get("name"));
            params.put("sex", map.get("gender"));
            params.put("avatar", map.get("iconurl"));
            DataCenter.wxlogin(context, params);
            // The dialog closes as soon as the request is sent; the outcome arrives later as a
            // LoginEvent.
            dismissLoadingDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // The SDK's error message is shown as it is, after a prefix.
            Toast.makeText(context, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            dismissLoadingDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissLoadingDialog();
        }
    };

    @Subscribe
    public void close(CloseLoginEvent event) {
        finish();
    }
}
