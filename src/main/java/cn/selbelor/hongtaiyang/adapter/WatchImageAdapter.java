/*
 * Supplies ViewPager pages that each show one image from imgUrls, loaded through JustGlide. Page
 * views are recycled: destroyItem detaches a view and puts it in cache, and instantiateItem takes
 * the first cached view before inflating a new one. Tapping an image finishes the hosting
 * activity.
 */
package cn.selbelor.hongtaiyang.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.utils.JustGlide;

import java.util.ArrayList;
import java.util.List;

public class WatchImageAdapter extends PagerAdapter {

    private Activity activity;
    private List<String> imgUrls;
    private List<View> cache = new ArrayList<>();
    private String content;

    public WatchImageAdapter(Activity activity, List<String> imgUrls, String content) {
        this.activity = activity;
        this.imgUrls = imgUrls;
        this.content = content;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (cache.size() > 0) {
            view = cache.remove(0);
        } else {
            view = View.inflate(activity, R.layout.vpitem_image_text, null);
        }
        ImageView iv_image = view.findViewById(R.id.iv_image);
        // The listener is set again on every reuse, replacing the previous one; it only closes the
        // activity, so it needs no position.
        iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        JustGlide.justGlide(activity, imgUrls.get(position), iv_image);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        cache.add(view);
    }

    @Override
    public int getCount() {
        return imgUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as its key
        // object.
        return view == object;
    }
}
