/*
 * Base screen that fills in its subclass's layout, joins the event bus, and offers one reusable
 * loading dialog that onDestroy closes along with the bus registration.
 */
package com.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.base.interf.BaseInterface;

/**
 * Activity基类: sets the layout and keeps the screen on AppBus from onCreate to onDestroy. Each
 * screen calls initView itself.
 */
public abstract class BaseActivity extends FragmentActivity implements BaseInterface {
    protected Context context;
    private ProgressDialog loadingDialog;

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutResId());
        // Registration comes after setContentView, so the layout already exists by the time the
        // bus can call this screen.
        AppBus.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        AppBus.getInstance().unregister(this);
        // Closing a dialog that is still showing keeps it from outliving the activity's window.
        dismissLoadingDialog();
        super.onDestroy();
    }

    public void showLoadingDialog() {
        // Built on first use and then reused, so repeat calls only show it again.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
