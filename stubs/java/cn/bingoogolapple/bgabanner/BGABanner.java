/*
 * Inflates every page view once in setData and reuses it whenever the pager instantiates that
 * position, refilling it through the Adapter each time; auto-play is one self-reposting task that
 * is cancelled on detach and reposted on attach while auto-play is on.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BGABanner (the served build needs the pre-androidx support library): a ViewPager
 * with one inflated item per model, filled by the Adapter; item clicks go to the Delegate. With
 * more than one model it turns to the next page every 3 s until stopAutoPlay.
 */
public class BGABanner extends RelativeLayout {
    private static final long AUTO_PLAY_INTERVAL = 3000L;
    private final ViewPager mViewPager;
    private final List<View> mViews = new ArrayList<>();
    private List<?> mModels = new ArrayList<>();
    private Adapter mAdapter;
    private Delegate mDelegate;
    private boolean mAutoPlay;
    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            // The modulo sends the last page back to page 0, so this stub scrolls back across all
            // pages, unlike the library, which keeps paging forward in an endless loop.
            mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mViews.size());
            postDelayed(this, AUTO_PLAY_INTERVAL);
        }
    };

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    /**
     * One page of layoutResId per model. The tips are not shown by this stand-in.
     */
    public void setData(int layoutResId, List<? extends Object> models, List<String> tips) {
        stopAutoPlay();
        mModels = models;
        mViews.clear();
        for (int i = 0; i < models.size(); i++) {
            mViews.add(LayoutInflater.from(getContext()).inflate(layoutResId, mViewPager, false));
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View view = mViews.get(position);
                Object model = mModels.get(position);
                if (mAdapter != null) mAdapter.fillBannerItem(BGABanner.this, view, model, position);
                view.setOnClickListener(v -> {
                    if (mDelegate != null) mDelegate.onBannerItemClick(BGABanner.this, view, model, position);
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        if (mViews.size() > 1) {
            mAutoPlay = true;
            postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    public void stopAutoPlay() {
        mAutoPlay = false;
        removeCallbacks(mAutoPlayTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlay) {
            removeCallbacks(mAutoPlayTask);
            postDelayed(mAutoPlayTask, AUTO_PLAY_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }
}
