/*
 * Shows a swipeable pager of activity images with a row of dots marking the current page.
 * initViews reads the image URL list and an optional caption from the intent and builds one dot
 * per image, with the first selected. It also keeps the dots in step with the pager, and initData
 * then jumps to the requested start page.
 */
package cn.selbelor.hongtaiyang.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.WatchImageAdapter;
import cn.selbelor.hongtaiyang.framework.BaseActivity;

import java.util.List;

/**
 * 查看活动图片
 */
public class WatchActiveImageActivity extends BaseActivity {

    private ViewPager vp_content;
    private List<String> imgUrls;
    private LinearLayout ll_points;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_watch_iamge_activity);
    }

    @Override
    public boolean isDark() {
        return false;
    }

    @Override
    public void initViews() {
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        // The "path" extra must be a serialized List of strings; without it imgUrls is null and
        // the dot loop throws.
        imgUrls = (List<String>) getIntent().getSerializableExtra("path");
        String content = getIntent().getStringExtra("content");
        // A missing caption becomes an empty string, so the adapter always gets a non-null text.
        if (TextUtils.isEmpty(content)) {
            content = "";
        }
        vp_content.setAdapter(new WatchImageAdapter(mActivity, imgUrls, content));
        ll_points = (LinearLayout) findViewById(R.id.ll_points);
        for (int i = 0; i < imgUrls.size(); i++) {
            View view = View.inflate(mActivity, R.layout.llitem_point, null);
            ImageView ivPoint = (ImageView) view.findViewById(R.id.iv_point);
            ivPoint.setSelected(i == 0);
            ll_points.addView(view);
        }
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Dots are matched to pages by child index, which relies on them being added in
                // the same order as imgUrls.
                for (int i = 0; i < ll_points.getChildCount(); i++) {
                    View view = ll_points.getChildAt(i);
                    ImageView ivPoint = (ImageView) view.findViewById(R.id.iv_point);
                    ivPoint.setSelected(i == position);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initData() {
        // Uses vp_content set in initViews, so initViews must run first; a missing "index" opens
        // the first image.
        int index = getIntent().getIntExtra("index", 0);
        vp_content.setCurrentItem(index);
    }

}
