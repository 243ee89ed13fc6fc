/*
 * Shows the user's collected goods as a paged list that grows with load-more and restarts on
 * pull-to-refresh. getList posts location and page number. Replies append the parsed records,
 * after first clearing the list when pageIndex is 1. A failed request steps pageIndex back only if
 * nothing has moved it since that request was sent. Type -5 MessageEvents reload page 1 while the
 * activity is registered with EventBus, from creation until onDestroy.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.MyCollectionAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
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

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity {

    private MyCollectionAdapter myCollectionAdapter;

    /**
     * Shared with the adapter; it accumulates records page by page and is cleared on a page-1
     * reply.
     */
    private List<GoodsItem> datas = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("我的收藏");

        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCollectChange(MessageEvent mes){
        // Only type -5 causes a reload; other event types are ignored here.
        if (mes.type == -5){
            pageIndex = 1;
            getList();
        }
    }

    @Override
    public void initViews() {

        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Refresh resets to page 1 first, so the reply clears the list instead of
                        // appending to it.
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
                        // pageIndex advances before the response arrives. If the request fails, it
                        // is stepped back, so the next load-more asks for that page again.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        },true);

        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        rl_list.setAdapter(myCollectionAdapter = new MyCollectionAdapter(datas));
        myCollectionAdapter.setEmptyView(getEmptyView(R.mipmap.empty_collection_, "还没有收藏，快去收藏一波吧~"));

    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.collectPro, RequestMethod.POST);
        request.add("lon",MyApplication.longitude);
        request.add("lat",MyApplication.latitude);
        request.add("page",pageIndex);
        // The page this request asked for, captured so onFailed can tell whether pageIndex has
        // moved on since.
        final int requestedPage = pageIndex;
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Uses the current pageIndex, not requestedPage, so the clear depends on the state
                // when the reply arrives.
                if (pageIndex == 1){
                    datas.clear();
                }
                try {
                    JSONObject jb = new JSONObject(response);
                    if(jb.getInt("code") == 100){
                        // A missing data or records key throws into the catch below, leaving the
                        // list unchanged apart from the page-1 clear.
                        JSONArray jsonArray = jb.getJSONObject("data").getJSONArray("records");
                        datas.addAll(ParseProtocol.parseCollectionList(jsonArray));
                    }else{
                        MyUtils.showToast(mActivity,jb.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Pushed to the adapter after every successful HTTP reply, even one carrying an
                // error code.
                myCollectionAdapter.setList(datas);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Example: load-more moves pageIndex from 2 to 3 and requests page 3. If a refresh
                // resets it to 1 before the failure arrives, requestedPage is 3 but pageIndex is
                // 1, so nothing is decremented. Without the refresh, 3 drops back to 2.
                if (requestedPage > 1 && pageIndex == requestedPage) {
                    pageIndex--;
                }
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }
}
