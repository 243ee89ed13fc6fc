/*
 * Lists shops by placing a SearchStoreResultFragment in fl_content under a "商家" title. A search
 * icon in the title bar opens SearchGoodsActivity with type1 set to 1.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.fragment.search.SearchStoreResultFragment;
import cn.selbelor.hongtaiyang.framework.BaseActivity;

public class StoreListActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_cate_goods_activity);
        setTitlePadding();
        setTitleText("商家");
        ImageView iv_rightimg = findViewById(R.id.iv_rightimg);
        iv_rightimg.setImageResource(R.mipmap.nav_search2);
        iv_rightimg.setVisibility(View.VISIBLE);
        iv_rightimg.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
    }

    @Override
    public void initViews() {
        SearchStoreResultFragment fragment = new SearchStoreResultFragment();
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // transaction may then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }


    @Override
    public void initData() {

    }

    /**
     * Public, and assigned in onCreateThisActivity from the layout's title view.
     */
    public TextView tv_title;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rightimg:
                startActivity(new Intent(mActivity, SearchGoodsActivity.class).putExtra("type1", 1));
                break;
        }
    }
}
