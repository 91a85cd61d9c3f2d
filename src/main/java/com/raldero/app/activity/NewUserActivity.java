/*
 * Shows the newcomer guide screen and, as soon as its views are set up, records in the private
 * "configs" preferences that the first start is over; tapping the start view only closes the
 * screen.
 */
package com.raldero.app.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.base.BaseActivity;
import com.raldero.app.R;

/**
 * 新手引导: shown once, on the first start of HomeActivity.
 */
public class NewUserActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_new_user;
    }

    @Override
    public void initView() {
        // Written before any tap, so leaving by Back also counts as seen; apply() saves in the
        // background.
        getSharedPreferences("configs", Context.MODE_PRIVATE).edit().putBoolean("first", false).apply();
        findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
