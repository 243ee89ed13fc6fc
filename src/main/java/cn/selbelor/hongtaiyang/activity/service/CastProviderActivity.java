/*
 * Shows the 消费保障 screen: onCreateThisActivity sets the layout and a title bar whose back button
 * shows a close icon, and initViews only looks up the layout's AgentWebView without loading
 * anything into it.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.framework.BaseActivity;

import com.just.agentweb.AgentWebView;

public class CastProviderActivity extends BaseActivity{

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_cast_provide);
        setTitlePadding();
        setTitleText("消费保障");
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setImageResource(R.mipmap.btn_close);
    }

    @Override
    public void initViews() {
        AgentWebView web_content = (AgentWebView) findViewById(R.id.web_content);


    }

    @Override
    public void initData() {

    }

}
