/*
 * Shows the launch screen. It stores the display width and height in MainApplication, then counts
 * down on a Handler and opens LoginActivity with a fade when the count reaches zero, closing
 * itself.
 */
package com.raldero.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.base.BaseActivity;
import com.base.MainApplication;
import com.raldero.app.R;

/**
 * 启动页
 * @ClassName: StartActivity
 *
 */
public class StartActivity extends BaseActivity{

    /**
     * Number of 1500 ms ticks before leaving. With 1, the first tick drops it to 0, so login opens
     * about 1.5 s after initView; a value of 3 would take about 4.5 s.
     */
    private int count = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_start;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void initView() {
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        MainApplication.screen_width = wm.getDefaultDisplay().getWidth();
        MainApplication.screen_height = wm.getDefaultDisplay().getHeight();

        handler.sendEmptyMessageDelayed(0, 1500);
    }

    private Handler handler= new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Clears any other pending tick, so only one is queued when the next is
                    // scheduled.
                    handler.removeMessages(0);
                    int countnum = getCount();
                    if (countnum <= 0) {
                        startActivity(new Intent(context, LoginActivity.class));
                        // The same fade animation is given for both the entering and the leaving
                        // screen.
                        overridePendingTransition(R.anim.activity_alpha_hide,R.anim.activity_alpha_hide);
                        finish();
                    }else {
                        handler.sendEmptyMessageDelayed(0, 1500);
                    }
                    break;
            }
        }
    };

    private int getCount() {
        count--;
        return count;
    }

    @Override
    protected void onDestroy() {
        // A screen left before its delay is over opens no login screen.
        handler.removeMessages(0);
        super.onDestroy();
    }
}
