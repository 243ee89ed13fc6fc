/*
 * Shows the goods of one category. initViews takes the category id and title from the launching
 * intent, or from the first entry of Fragment1.cateList when the intent has no id, then hosts a
 * SearchResultFragment filtered by that id. The id is kept in a field so the search icon in the
 * title bar can pass it on to SearchGoodsActivity.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.fragment.Fragment1;
import cn.selbelor.hongtaiyang.fragment.search.SearchResultFragment;
import cn.selbelor.hongtaiyang.framework.BaseActivity;

/**
 * Describe: 分类商品
 */
public class CateGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Category id given to the fragment as brandId and forwarded to search; it is the empty string
     * when neither the intent nor the category list supplies one.
     */
    private String id;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_cate_goods_activity);
        setTitlePadding();
        ImageView iv_rightimg = (ImageView) findViewById(R.id.iv_rightimg);
        iv_rightimg.setImageResource(R.mipmap.nav_search2);
        iv_rightimg.setVisibility(View.VISIBLE);
        iv_rightimg.setOnClickListener(this);
    }

    /**
     * Lets code outside this class retitle the screen after the category is resolved.
     */
    public void changeCateName(String name) {
        setTitleText(name);
    }

    @Override
    public void initViews() {
        id = getIntent().getStringExtra("id");
        String name = getIntent().getStringExtra("name");
        boolean need = getIntent().getBooleanExtra("need", false);
        // With no intent id, the first cached category supplies both id and title; if that list is
        // empty the id becomes "" and no title is set.
        if (TextUtils.isEmpty(id)) {
            if (Fragment1.cateList.size() > 0) {
                id = Fragment1.cateList.get(0).id;
                setTitleText(Fragment1.cateList.get(0).name);
            } else {
                id = "";
            }
        } else {
            setTitleText(name);
        }

        SearchResultFragment fragment = new SearchResultFragment();
        fragment.brandId = id;
        fragment.need = need;
        // commitAllowingStateLoss lets the replace run even after state was saved, at the cost of
        // this transaction not being kept in that saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_rightimg:
                startActivity(new Intent(mActivity, SearchGoodsActivity.class).putExtra("id", id));
                break;
        }
    }
}
