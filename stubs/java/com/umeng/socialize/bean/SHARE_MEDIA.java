package com.umeng.socialize.bean;

/**
 * Stand-in for Umeng share (not served by any registry here; sharing needs the WeChat / QQ apps):
 * the share targets.
 */
public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ
}
