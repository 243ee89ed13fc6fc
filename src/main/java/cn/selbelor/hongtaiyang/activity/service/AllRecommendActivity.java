/*
 * Lists all reviews of one product, identified by the intent's "id" extra, with three sort tabs
 * and pull-to-refresh paging. getList posts the current pageIndex, the sort flag and the id to
 * Api.proAllComment. Its reply clears datas when on page 1, appends the parsed page and hands the
 * same list to the adapter. pageIndex comes from BaseActivity and is shared by refresh, load-more,
 * sort changes and the EventBus handler; each sets or advances it before calling getList.
 */
package cn.selbelor.hongtaiyang.activity.service;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.TechnicianRecommendAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.domain.RecommendBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class AllRecommendActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_sort_time, tv_sort_good, tv_sort_bad;
    private TechnicianRecommendAdapter technicianRecommendAdapter;
    /**
     * This one list instance is given to the adapter at construction and again on every reply;
     * page 1 replies clear it and later pages append to it.
     */
    private List<RecommendBean> datas = new ArrayList<>();
    /**
     * Sort choice sent with each request: 0, 1 or 2 for the time, good and bad tabs; it starts at
     * 0, so the first load uses the time tab.
     */
    private int flag = 0;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_all_recommend);
        setTitlePadding();
        setTitleText("全部评价");
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReply(MessageEvent event) {
        // Type 11 events reload from page 1 with the current sort; other types are ignored.
        if (event.type == 11){
            pageIndex = 1;
            getList();
        }
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both handlers wait 1000 ms on the application handler before touching pageIndex,
                // then end the refresh animation right after issuing the request.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // pageIndex advances before the request; a failed request steps it back.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);

        tv_sort_time = (TextView) findViewById(R.id.tv_sort_time);
        tv_sort_good = (TextView) findViewById(R.id.tv_sort_good);
        tv_sort_bad = (TextView) findViewById(R.id.tv_sort_bad);

        tv_sort_time.setOnClickListener(this);
        tv_sort_good.setOnClickListener(this);
        tv_sort_bad.setOnClickListener(this);

        RecyclerView rl_list = (RecyclerView) findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        rl_list.setAdapter(technicianRecommendAdapter = new TechnicianRecommendAdapter(datas));


    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.proAllComment, RequestMethod.POST);
        request.add("page", pageIndex);
        request.add("flag", flag);
        request.add("productId", getIntent().getStringExtra("id"));

        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Clearing happens before parsing, so on page 1 a reply with an error code or bad
                // JSON leaves the list empty, and setList below still pushes that empty list.
                if (pageIndex == 1) datas.clear();
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 100) {
                        JSONArray array = object.getJSONArray("data");

                        datas.addAll(ParseProtocol.parseRecommendList(array));
                    } else
                        MyUtils.showToast(mActivity, object.optString("message"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                technicianRecommendAdapter.setList(datas);
            }

            @Override
            public void onFailed(int what, Response response) {
                // For example, load-more moves pageIndex from 1 to 2; if that request fails it
                // returns to 1, so the next load-more asks for page 2 again. Page 1 is never
                // decremented.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sort_time:
                sort(0);
                break;
            case R.id.tv_sort_good:
                sort(1);
                break;
            case R.id.tv_sort_bad:
                sort(2);
                break;
            default:
                break;
        }
    }

    /**
     * Tapping the active tab returns early with no request; otherwise the chosen tab becomes 18sp
     * orange, the other two become 15sp gray, and the list reloads from page 1. Old rows stay on
     * screen until the page 1 reply clears them.
     */
    private void sort(int flag) {
        if (this.flag == flag) return;
        this.flag = flag;
        tv_sort_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, flag == 0 ? 18 : 15);
        tv_sort_time.setTextColor(Color.parseColor(flag == 0 ? "#F37600" : "#666666"));
        tv_sort_good.setTextSize(TypedValue.COMPLEX_UNIT_SP, flag == 1 ? 18 : 15);
        tv_sort_good.setTextColor(Color.parseColor(flag == 1 ? "#F37600" : "#666666"));
        tv_sort_bad.setTextSize(TypedValue.COMPLEX_UNIT_SP, flag == 2 ? 18 : 15);
        tv_sort_bad.setTextColor(Color.parseColor(flag == 2 ? "#F37600" : "#666666"));
        pageIndex = 1;
        getList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering comes after super.onDestroy, so the subscription lasts until the end of
        // teardown.
        EventBus.getDefault().unregister(this);
    }
}
