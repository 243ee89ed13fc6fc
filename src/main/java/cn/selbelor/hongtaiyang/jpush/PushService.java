/*
 * Extends JPush's JCommonService without adding any behaviour.
 */
package cn.selbelor.hongtaiyang.jpush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {


}
