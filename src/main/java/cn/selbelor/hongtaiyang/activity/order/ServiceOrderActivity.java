/*
 * Shows the user's orders in five pages of one ViewPager, one ServiceOrderListFragment per status,
 * with six tab views and three count badges. Tab taps and swipes both go through perform, which
 * styles the tabs and moves the pager; a page selection then reloads that page's fragment. The
 * current page is also reloaded on returning to the screen and when an EventBus MessageEvent of
 * type 7 or 9 arrives, each time with a fresh badge request. The screen is registered on the bus
 * in onCreateThisActivity and unregistered in onDestroy.
 */
package cn.selbelor.hongtaiyang.activity.order;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.fragment.ServiceOrderListFragment;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ServiceOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Public, together with fragmentList, so code outside this class can reach the pager and its
     * fragments.
     */
    public ViewPager vp_content;
    private List<String> listTitle;
    public List<ServiceOrderListFragment> fragmentList = new ArrayList<>();
    /**
     * textViewList and lineList are parallel lists: index i holds the label and the underline of
     * tab i, and both are filled in initTab.
     */
    private List<TextView> textViewList = new ArrayList<>();
    private List<View> lineList = new ArrayList<>();
    private TextView tv_oval;
    private TextView tv_oval2;
    private TextView tv_oval3;
    /**
     * Stays false until the first onResume, which runs while the screen is first shown.
     */
    private boolean isResume;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_service_order);
        setTitlePadding();
        setTitleText("我的订单");
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderStatusChanged(MessageEvent messageEvent) {
        // Both types reload only the visible page and then refresh the badge counts. Type 9 is
        // posted by OverServiceActivity after an order is finished early.
        if (messageEvent.type == 7) {
            fragmentList.get(vp_content.getCurrentItem()).initData();
            getUnPayCount();
        } else if (messageEvent.type == 9) {//提前结束服务
            fragmentList.get(vp_content.getCurrentItem()).initData();
            getUnPayCount();
        }
    }

    @Override
    public void initViews() {
        // listTitle must be filled before setAdapter, because getCount reads its size; the five
        // titles fix the page count at five.
        initTab();
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        listTitle = new ArrayList<>();
        listTitle.add("全部");
        listTitle.add("待付款");
        listTitle.add("待服务");
        listTitle.add("服务中");
        listTitle.add("已完成");
        // Each page fragment is created once and keeps its position as index. getItem hands back
        // these instances, and instantiateItem puts any fragment the pager restores in their place,
        // so fragmentList.get(position) is the page the pager shows.
        for (int i = 0; i < listTitle.size(); i++) {
            ServiceOrderListFragment serviceOrderListFragment = new ServiceOrderListFragment();
            serviceOrderListFragment.index = i;
            fragmentList.add(serviceOrderListFragment);
        }
        vp_content.setAdapter(new OrderListViewPager(getSupportFragmentManager()));
        tv_oval = (TextView) findViewById(R.id.tv_oval);
        tv_oval2 = (TextView) findViewById(R.id.tv_oval2);
        tv_oval3 = (TextView) findViewById(R.id.tv_oval3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume skips the fragment reload; only later ones, such as coming back from
        // another screen, refresh the visible page. The badges are requested on every resume.
        if (isResume) {
            fragmentList.get(vp_content.getCurrentItem()).initData();
        }
        isResume = true;
        getUnPayCount();
    }

    /**
     * Requests the three badge counts. A missing count reads as 0, and a zero count hides its
     * badge while any other value is shown as text, so an obliCount of 3 shows "3" on tv_oval.
     * Codes other than 100, parse errors and network failures all leave the badges as they were.
     */
    private void getUnPayCount() {
        Request<String> request = NoHttp.createStringRequest(Api.obliCount, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 100) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        int obliCount = jsonObject.optInt("obliCount", 0);
                        int serCount = jsonObject.optInt("serCount", 0);
                        int proCount = jsonObject.optInt("proCount", 0);
                        if (obliCount == 0) {
                            tv_oval.setVisibility(View.GONE);
                        } else {
                            tv_oval.setVisibility(View.VISIBLE);
                            tv_oval.setText(String.valueOf(obliCount));
                        }
                        if (serCount == 0) {
                            tv_oval2.setVisibility(View.GONE);
                        } else {
                            tv_oval2.setVisibility(View.VISIBLE);
                            tv_oval2.setText(String.valueOf(serCount));
                        }
                        if (proCount == 0) {
                            tv_oval3.setVisibility(View.GONE);
                        } else {
                            tv_oval3.setVisibility(View.VISIBLE);
                            tv_oval3.setText(String.valueOf(proCount));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {

            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tab_1:
                perform(0);
                break;
            case R.id.rl_tab_2:
                perform(1);
                break;
            case R.id.rl_tab_3:
                perform(2);
                break;
            case R.id.rl_tab_4:
                perform(3);
                break;
            case R.id.rl_tab_5:
                perform(4);
                break;
            case R.id.rl_tab_6:
                perform(5);
                break;
        }
    }

    /**
     * The chosen tab gets a visible underline and bold 15sp dark text; every other tab gets a
     * hidden underline and normal 14sp grey text. The pager then moves, which fires onPageSelected
     * when the page actually changes.
     */
    private void perform(int position) {
        for (int i = 0; i < textViewList.size(); i++) {
            TextView textView = textViewList.get(i);
            lineList.get(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
            textView.setTypeface(Typeface.defaultFromStyle(i == position ? Typeface.BOLD : Typeface.NORMAL));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == position ? 15 : 14);
            textView.setTextColor(Color.parseColor(i == position ? "#1d1d1d" : "#666666"));
        }
        vp_content.setCurrentItem(position);
    }

    @Override
    public void initData() {
        // The "index" extra picks the starting tab, 0 if absent. perform runs before the listener
        // is added, so this first move does not trigger a fragment reload from here.
        int intExtra = getIntent().getIntExtra("index", 0);
        perform(intExtra);
        vp_content.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // perform runs again here so that a swipe restyles the tabs just as a tap does;
                // for a tap the styling is simply applied twice.
                perform(position);
                fragmentList.get(position).initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initTab() {
        findViewById(R.id.rl_tab_1).setOnClickListener(this);
        findViewById(R.id.rl_tab_2).setOnClickListener(this);
        findViewById(R.id.rl_tab_3).setOnClickListener(this);
        findViewById(R.id.rl_tab_4).setOnClickListener(this);
        findViewById(R.id.rl_tab_5).setOnClickListener(this);
        findViewById(R.id.rl_tab_6).setOnClickListener(this);
        TextView tv_text_1 = (TextView) findViewById(R.id.tv_text_1);
        TextView tv_text_2 = (TextView) findViewById(R.id.tv_text_2);
        TextView tv_text_3 = (TextView) findViewById(R.id.tv_text_3);
        TextView tv_text_4 = (TextView) findViewById(R.id.tv_text_4);
        TextView tv_text_5 = (TextView) findViewById(R.id.tv_text_5);
        TextView tv_text_6 = (TextView) findViewById(R.id.tv_text_6);
        textViewList.add(tv_text_1);
        textViewList.add(tv_text_2);
        textViewList.add(tv_text_3);
        textViewList.add(tv_text_4);
        textViewList.add(tv_text_5);
        textViewList.add(tv_text_6);
        View v_line_1 = (View) findViewById(R.id.v_line_1);
        View v_line_2 = (View) findViewById(R.id.v_line_2);
        View v_line_3 = (View) findViewById(R.id.v_line_3);
        View v_line_4 = (View) findViewById(R.id.v_line_4);
        View v_line_5 = (View) findViewById(R.id.v_line_5);
        View v_line_6 = (View) findViewById(R.id.v_line_6);
        lineList.add(v_line_1);
        lineList.add(v_line_2);
        lineList.add(v_line_3);
        lineList.add(v_line_4);
        lineList.add(v_line_5);
        lineList.add(v_line_6);
    }

    /**
     * Adapter that serves the prebuilt fragments in fragmentList by position, with the page count
     * taken from listTitle.
     */
    class OrderListViewPager extends FragmentPagerAdapter {

        public OrderListViewPager(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The fragment returned may be one the FragmentManager restored rather than the one
            // getItem built. Its index is therefore reset to the position before it replaces the
            // list entry.
            ServiceOrderListFragment fragment = (ServiceOrderListFragment) super.instantiateItem(container, position);
            fragment.index = position;
            fragmentList.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return listTitle.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
