/*
 * Exposes the WeChat callback activity from the Umeng share library unchanged, adding nothing.
 */
package com.sina.lib.common.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
