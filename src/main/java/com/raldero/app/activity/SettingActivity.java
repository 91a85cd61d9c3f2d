/*
 * Builds the account settings screen. It shows the logged-in user's mobile number with its middle
 * masked, the WeChat binding state, the size of the image folder on storage and the app's version
 * name, all read from DataCenter.user and the package manager. initView finds the rows and wires
 * their clicks, then refreshView fills in the text; refreshView runs again after the cache is
 * cleared and when a PasswordStatusEvent arrives. Clicks open the mobile and password screens,
 * start a WeChat authorization whose result is posted to DataCenter.wxbind, clear the image
 * caches, or log out.
 */
package com.raldero.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseActivityAfterLogin;
import com.base.DataCenter;
import com.base.MainApplication;
import com.base.common.Constants;
import com.base.utils.BaseUtils;
import com.raldero.app.R;
import com.raldero.app.events.PasswordStatusEvent;
import com.raldero.app.events.WxbindEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivityAfterLogin implements View.OnClickListener {

    private LinearLayout ll_mobile;
    private TextView tv_mobile;
    private LinearLayout ll_password;
    private LinearLayout ll_weixin;
    private TextView tv_wx_state;
    private LinearLayout ll_clear_cache;
    private TextView tv_cache_size;
    private LinearLayout ll_version;
    private TextView tv_version;
    private TextView tv_unlogin;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy, so the application's list holds this screen
        // only while it exists.
        MainApplication.addActivity(this);
        initView();
    }

    @Override
    public void initView() {
        ImageView head_left = (ImageView)findViewById(R.id.head_left);
        head_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head_left.setImageResource(R.drawable.icon_back);
        ((TextView)findViewById(R.id.head_title)).setText("设置");

        ll_mobile = (LinearLayout)findViewById(R.id.ll_mobile);
        tv_mobile = (TextView)findViewById(R.id.tv_mobile);
        ll_password = (LinearLayout)findViewById(R.id.ll_password);
        ll_weixin = (LinearLayout)findViewById(R.id.ll_weixin);
        tv_wx_state = (TextView)findViewById(R.id.tv_wx_state);
        ll_clear_cache = (LinearLayout)findViewById(R.id.ll_clear_cache);
        tv_cache_size = (TextView)findViewById(R.id.tv_cache_size);
        ll_version = (LinearLayout)findViewById(R.id.ll_version);
        tv_version = (TextView)findViewById(R.id.tv_version);
        tv_unlogin = (TextView)findViewById(R.id.tv_unlogin);

        // Only the bound label is set here; with a null or empty unionid the row keeps whatever
        // text the layout gives it.
        if (!TextUtils.isEmpty(DataCenter.user.getUser().getWx_unionid())) {
            tv_wx_state.setText("已绑定");
        }

        ll_mobile.setOnClickListener(this);
        ll_password.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_clear_cache.setOnClickListener(this);
        tv_unlogin.setOnClickListener(this);

        refreshView();
    }

    private void refreshView() {
        String mobile = DataCenter.user.getUser().getMobile();
        // A null mobile leaves the row's text untouched.
        if (null != mobile) {
            int length = mobile.length();
            if (length > 1) {
                // Keeps about the first and last quarter of the characters around four asterisks.
                // For 12345678901 (length 11) it keeps (11+3)/4 = 3 leading characters and the
                // tail from 5+2 = 7, giving 123****8901. Length 2 gives first character,
                // asterisks, last character, and length 1 is shown unmasked.
                mobile = mobile.substring(0, (length + 3) / 4) + "****" + mobile.substring(length/2 + length/4, length);
            }
            tv_mobile.setText(mobile);
        }
        // Recomputed on each refresh, so after the caches are cleared the row reflects what
        // remains in that folder.
        tv_cache_size.setText(BaseUtils.getFormatSize(BaseUtils.getFolderSize(Constants.IMGE_PATH_SDCARD)));
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            tv_version.setText(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication.removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_mobile:
                startActivity(new Intent(context, UserCheckPasswordActivity.class));
                break;
            case R.id.ll_password:
                startActivity(new Intent(context, UserChangePasswordActivity.class));
                break;
            case R.id.ll_weixin:
                // Only an unbound user starts authorization; a bound one just gets the label set
                // again.
                if (TextUtils.isEmpty(DataCenter.user.getUser().getWx_unionid())) {
                    wxLogin();
                } else {
                    tv_wx_state.setText("已绑定");
                }
                break;
            case R.id.ll_clear_cache:
                // Both the disc and memory caches of the shared ImageLoader are emptied before
                // refreshView re-reads the folder size.
                ImageLoader.getInstance().clearDiscCache();
                ImageLoader.getInstance().clearMemoryCache();
                Toast.makeText(context, "缓存清除成功", Toast.LENGTH_SHORT).show();
                refreshView();
                break;
            case R.id.tv_unlogin:
                // User info is cleared first, then the login screen is started, and finishAll is
                // called last on the activities MainApplication tracks.
                DataCenter.clearUserInfo(context);
                startActivity(new Intent(context, LoginActivity.class));
                MainApplication.finishAll();
                break;
        }
    }

    /**
     * Receives the result of the WeChat authorization started in wxLogin. Each outcome closes the
     * loading dialog that onStart and wxLogin open.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            showLoadingDialog();
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Renames the platform's keys to the names the bind request uses: name becomes
            // nickname, gender becomes sex and iconurl becomes avatar. A key missing from the
            // result is stored as null.
            HashMap<String, String> bodyMap = new HashMap<String, String>();
            bodyMap.put("unionid", map.get("unionid"));
            bodyMap.put("openid", map.get("openid"));
            bodyMap.put("nickname", map.get("name"));
            bodyMap.put("sex", map.get("gender"));
            bodyMap.put("avatar", map.get("iconurl"));
            DataCenter.wxbind(context, bodyMap);
            // The dialog closes as soon as the request is handed off, before its outcome is known;
            // bind closes it again when a WxbindEvent arrives.
            dismissLoadingDialog();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            // Shows the platform's error message; a null message is printed as the word null.
            Toast.makeText(context, "失败：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
            dismissLoadingDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            dismissLoadingDialog();
        }
    };

    public void wxLogin() {
        // Authorization needs the WeChat client package installed; without it only a toast is
        // shown.
        if (BaseUtils.isAvilible(context, "com.tencent.mm")) {
            UMShareAPI.get(context).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener);
            showLoadingDialog();
        } else {
            Toast.makeText(context, "请安装微信客户端", Toast.LENGTH_SHORT).show();
            dismissLoadingDialog();
        }
    }

    @Subscribe
    public void bind(WxbindEvent event) {
        dismissLoadingDialog();
        // Reads the unionid from DataCenter.user rather than from the event, so the label changes
        // only once the stored user carries one.
        if (!TextUtils.isEmpty(DataCenter.user.getUser().getWx_unionid())) {
            tv_wx_state.setText("已绑定");
        }
    }

    /**
     * A changed mobile is saved before this event is posted, so the row shows the new one.
     */
    @Subscribe
    public void onMobileChanged(PasswordStatusEvent event) {
        refreshView();
    }
}
