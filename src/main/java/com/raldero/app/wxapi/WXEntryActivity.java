/*
 * Adds no code, so all behavior comes from Umeng's WeChat callback activity.
 */
package com.raldero.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
	 
}
