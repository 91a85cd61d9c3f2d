/*
 * Shows a server-rendered exam trends page for one type and the current user in a WebView.
 * initView configures the WebView and setDatas builds the URL; whichever of them runs last
 * triggers the load through getDatas.
 */
package com.raldero.app.fragment;

import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.BaseFragment;
import com.base.DataCenter;
import com.base.common.Constants;
import com.raldero.app.R;

public class ExamAnalyseFragment extends BaseFragment {
    private WebView wv;
    private int type_id = 1;
    private String url;
    boolean initview=false,initdata = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_user_analyse;
    }

    @Override
    protected void initView(View view) {
        wv = (WebView) view.findViewById(R.id.wv);
        // Returning true after loadUrl keeps followed links inside this WebView instead of handing
        // them to another app.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        setEvent();
    }

    protected void setEvent() {
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        // 设置缓存大小
        webSettings.setAppCacheMaxSize(1024*1024*100);
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // LOAD_NO_CACHE fetches from the network, and clearCache below drops stored content, so
        // each load reflects the server.
        webSettings.setLoadWithOverviewMode(true);

        // setMixedContentMode exists only from API 21; on those levels, http resources load inside
        // https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        wv.requestFocusFromTouch();
        wv.clearCache(true);
        initview = true;
        getDatas();
    }
    public void setDatas(int type_id){
        this.type_id = type_id;
        // DataCenter.user must hold a user here, since its id is read while building the URL.
        this.url = Constants.BASE_URL+"/exam/trends?type_id="+type_id+"&user_id="+DataCenter.user.getUser().getId();
        initdata = true;
        getDatas();
    }

    public void getDatas(){
        if(initview&&initdata){
            wv.loadUrl(url);
        }
    }
}
