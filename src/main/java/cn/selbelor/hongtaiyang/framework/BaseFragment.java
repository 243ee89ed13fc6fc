/*
 * Base for fragments that split setup into subclass hooks. onCreateView stores the host activity
 * in context and takes the root view from onCreateThisFragment. onActivityCreated then calls
 * initViews before initData, so data loading can rely on views already being bound. The helpers
 * read the stored root view and context, so they only work after onCreateView has run. They pad a
 * title bar below the status bar, configure a pull-to-refresh layout, read a stored string, format
 * dates and inflate an empty-state view.
 */
package cn.selbelor.hongtaiyang.framework;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
import cn.selbelor.hongtaiyang.utils.SpUtils;
import cn.selbelor.hongtaiyang.weidgt.LoadMoreLoadingView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseFragment extends Fragment {
    public int index;
    protected View viewFragment;
    protected int pageIndex = 1;
    protected Activity context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before the subclass hook runs, so onCreateThisFragment and the later helpers can use
        // context.
        context = getActivity();
        viewFragment = onCreateThisFragment(inflater, container);
        return viewFragment;
    }

    public abstract View onCreateThisFragment(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews(viewFragment);
        initData();
    }

    public abstract void initData();

    public abstract void initViews(View viewFragment);

    protected void setTitlePadding() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Requires an rl_title view in the fragment's layout; the top padding equals the
            // status bar height from AtyUtils.
            viewFragment.findViewById(R.id.rl_title).setPadding(0, AtyUtils.getStatusHeight(context), 0, 0);
        }
    }

    protected void setRefresh(RefreshListenerAdapter myRefreshListener) {
        setRefresh(myRefreshListener, false);
    }


    /**
     * Returns with no effect when the layout has no R.id.refresh view. The overScroll flag is
     * passed to setEnableLoadmore, so true turns on bottom load-more, while over-scroll refresh
     * display is always off.
     */
    protected void setRefresh(RefreshListenerAdapter myRefreshListener, boolean overScroll) {

        TwinklingRefreshLayout refreshLayout = viewFragment.findViewById(R.id.refresh);
        if (refreshLayout == null)
            return;
        refreshLayout.setHeaderView(new ProgressLayout(context));
        refreshLayout.setBottomView(new LoadMoreLoadingView(context));
        refreshLayout.setOverScrollRefreshShow(false);
        refreshLayout.setEnableLoadmore(overScroll);
        refreshLayout.setOnRefreshListener(myRefreshListener);
    }


    public String getToken() {
        return SpUtils.getString(context, "user_id", "");
    }

    public String getTimeNYR(Date date) {
        // A new formatter is built on each call, so calls never share formatter state; a date
        // prints like 2024/03/05 14:07 in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return simpleDateFormat.format(date);
    }


    public View getEmptyView(int resId, String text) {
        View mEmptyView;
        // Inflated with no parent, so the caller must attach the returned view itself.
        mEmptyView = View.inflate(context, R.layout.layout_empty, null);
        ((ImageView) mEmptyView.findViewById(R.id.iv_empty_img)).setImageResource(resId);
        ((TextView) mEmptyView.findViewById(R.id.tv_empty_text)).setText(text);
        return mEmptyView;
    }


}
