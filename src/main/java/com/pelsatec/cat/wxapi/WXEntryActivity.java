/*
 * Entry activity that takes all of its behaviour from WXCallbackActivity.
 */
package com.pelsatec.cat.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
