// Stand-in for Umeng share SDK (WeChat): WXCallbackActivity, the activity WeChat calls back; here a plain activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
