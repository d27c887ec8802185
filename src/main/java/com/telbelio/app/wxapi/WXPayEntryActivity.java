package com.telbelio.app.wxapi;

/**
 * 微信支付回调入口，与分享入口同样处理
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
