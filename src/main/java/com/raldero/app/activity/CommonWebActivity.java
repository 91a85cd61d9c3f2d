/*
 * Opens the page named by the url intent extra in a WebView that keeps every link inside itself
 * and shows each page's title in the header. initView must run before getData, since getData loads
 * into the WebView that initView finds. Back, from the header arrow, the back key or
 * onBackPressed, steps through the WebView's history first and closes the screen only when there
 * is none.
 */
package com.raldero.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivityAfterLogin;
import com.raldero.app.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 描述：内部页面
 */

public class CommonWebActivity extends BaseActivityAfterLogin implements UMShareListener {

    private WebView wv;
    private TextView tv_title;
    private ImageView ib_back;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getData();
    }

    public void getData() {
        url = getIntent().getStringExtra("url");
        // An absent or empty extra leaves the WebView blank instead of loading anything.
        if (!TextUtils.isEmpty(url)) {
            wv.loadUrl(url, null);
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView() {
        wv = (WebView) findViewById(R.id.wv);
        tv_title = (TextView) findViewById(R.id.head_title);
        ib_back = (ImageView) findViewById(R.id.head_left);
        ib_back.setImageResource(R.drawable.icon_back);
        ib_back.setVisibility(View.VISIBLE);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The header follows each page's title as the WebView reports it.
                tv_title.setText(title);
            }
        });
        setEvent();
    }


    protected void setEvent() {
        WebSettings setting = wv.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setDomStorageEnabled(true);
        /* set cache size to 100 M */
        setting.setAppCacheMaxSize(1024 * 1024 * 100);
        // No-cache mode together with clearCache(true) below makes each visit fetch the page from
        // the network.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setLoadWithOverviewMode(true);
        // setMixedContentMode exists only from API 21, hence the version check; it lets HTTPS
        // pages load HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // 获取默认焦点
        wv.requestFocusFromTouch();
        // 清空缓存
        wv.clearCache(true);

        ib_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goback();
            }
        });
    }

    @Override
    public void onBackPressed() {
        goback();
    }

    protected void goback() {
        if (wv.canGoBack()) {
            wv.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goback();
            // Returning true consumes the back key, so the default handling does not close the
            // screen while history remains.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }
}
