/*
 * Stand-in for the Umeng share/sign-in SDK: base of the WeChat callback screen (wxapi.WXEntryActivity).
 * With no WeChat client to answer, it simply closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
