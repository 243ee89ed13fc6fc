/*
 * Shows a paged list of service orders inside ServiceOrderActivity, where index serves both as the
 * flag sent to the server and as this fragment's pager position. Pull-to-refresh resets to page 1
 * and load-more moves to the next page, each after a one-second delay. Both go through
 * getDataList, which posts the request and merges the parsed records into orderList, the list the
 * adapter displays.
 */
package cn.selbelor.hongtaiyang.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.order.ServiceOrderActivity;
import cn.selbelor.hongtaiyang.adapter.ServiceOrderListAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.OrderItem;
import cn.selbelor.hongtaiyang.framework.BaseFragment;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预约单列表
 */
public class ServiceOrderListFragment extends BaseFragment {

    private ServiceOrderActivity serviceOrderActivity;
    private ServiceOrderListAdapter serviceOrderListAdapter;
    /**
     * Holds every page loaded so far. It is cleared whenever a reply for page 1 arrives, before
     * that reply is parsed.
     */
    private List<OrderItem> orderList = new ArrayList<>();
    /**
     * System.currentTimeMillis() at the last request actually sent, used by the debounce in
     * getDataList.
     */
    private long currentTimeSec;


    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_recycler, null);
    }

    @Override
    public void initViews(View view) {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getDataList();
                        // finishRefreshing runs as soon as the request is queued, not when the
                        // reply arrives.
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onFailed steps pageIndex back after a failure, so the next load-more
                        // asks for the same page again.
                        pageIndex++;
                        getDataList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);

        // The host must be ServiceOrderActivity or this cast throws. Its vp_content is read later
        // to tell whether this page is on screen.
        serviceOrderActivity = (ServiceOrderActivity) context;
        RecyclerView rlList = (RecyclerView) view.findViewById(R.id.rl_list);
        rlList.setLayoutManager(new LinearLayoutManager(context));

        serviceOrderListAdapter = new ServiceOrderListAdapter(orderList);
        rlList.setAdapter(serviceOrderListAdapter);
        serviceOrderListAdapter.setEmptyView(getEmptyView(R.mipmap.empty_order, "暂无任何订单，赶快下单吧"));
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getDataList();
    }

    private void getDataList() {

        // A call within 1000 ms of the last sent request is dropped. For example, with the last
        // send at t=5000, a call at t=5600 returns here and one at t=6000 goes through (6000−5000
        // is not below 1000).
        if (System.currentTimeMillis() - currentTimeSec < 1000) {//防抖
            return;
        }
        currentTimeSec = System.currentTimeMillis();

        Request<String> request = NoHttp.createStringRequest(Api.myOrder, RequestMethod.POST);
        request.add("page", pageIndex);
        request.add("flag", index);
        // The last argument is true only while this fragment is the current pager item.
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String json) {
                // For page 1 the old list is cleared even if the reply then fails to parse, which
                // leaves an empty list showing.
                if (pageIndex == 1) {
                    orderList.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        JSONArray ordercodeArray = jsonObject.getJSONObject("data").getJSONArray("records");
                        //把接收到的数据放到list<OrderItem>中
                        List<OrderItem> orderItemList = ParseProtocol.parseOrderList(ordercodeArray);
                        orderList.addAll(orderItemList);
                    } else {
                        // Error messages are toasted only by the fragment on screen, so off-screen
                        // pages fail silently.
                        if (serviceOrderActivity.vp_content.getCurrentItem() == index) {
                            MyUtils.showToast(context, jsonObject.optString("message"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, after an error code and after an exception alike, so the
                // adapter always gets the current orderList.
                serviceOrderListAdapter.setList(orderList);
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
                // Example: if page 3 fails, pageIndex drops to 2 and the next load-more requests
                // page 3 again. Page 1 is never decremented.
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        }, serviceOrderActivity.vp_content.getCurrentItem() == index);
    }
}
