/*
 * Shows the refund-info layout with a read-only image grid filled with four empty paths. Nothing
 * is loaded from the intent or the network.
 */
package cn.selbelor.hongtaiyang.activity.order;

import android.widget.GridView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.JustShowImageAdapter;
import cn.selbelor.hongtaiyang.framework.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 退款信息
 */
public class BackMoneyInfoActivity extends BaseActivity {


    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_back_money_info);
        setTitlePadding();
        setTitleText("退款信息");
    }

    @Override
    public void initViews() {
        GridView iv_select_imgs = (GridView) findViewById(R.id.iv_select_imgs);

        // Four empty strings give the grid exactly four cells. The adapter receives them as its
        // image paths.
        List<String> paths = new ArrayList<>();
        paths.add("");
        paths.add("");
        paths.add("");
        paths.add("");

        iv_select_imgs.setAdapter(new JustShowImageAdapter(mActivity, paths,true,false));
    }

    @Override
    public void initData() {

    }
}
