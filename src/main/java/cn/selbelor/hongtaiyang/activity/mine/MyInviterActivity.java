/*
 * Lists the users the current account invited, loaded page by page from Api.myFriend into a
 * RecyclerView. initData asks for page 1. Pull-to-refresh resets the inherited pageIndex to 1 and
 * load-more raises it by one, both after a one-second delay, and each of these paths ends in
 * getList. getList posts the page number. On a reply it either replaces the datas list (page 1) or
 * adds to it (later pages), then notifies the adapter. On a network failure it moves pageIndex
 * back.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.MyInviterAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.UserBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我邀请的用户
 */
public class MyInviterActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter; getList changes it and then calls notifyDataSetChanged
     * so the RecyclerView redraws.
     */
    private List<UserBean> datas = new ArrayList<>();

    private MyInviterAdapter myInviterAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("我邀请的用户");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getList();
                        // The indicator closes as soon as the request is queued, not when its
                        // response arrives.
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Raised before the request is sent; onFailed lowers it again, so a failed
                        // page is asked for again on the next load-more.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        RecyclerView recyclerView = findViewById(R.id.rl_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        myInviterAdapter = new MyInviterAdapter(datas);
        recyclerView.setAdapter(myInviterAdapter);
        myInviterAdapter.setEmptyView(getEmptyView(R.mipmap.empty_attention, "暂无邀请用户记录~"));
    }

    private void getList (){
        Request<String>request = NoHttp.createStringRequest(Api.myFriend, RequestMethod.POST);
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The list is cleared before the code is checked, so a page-1 reply with an error
                // code or bad JSON also leaves it empty; later pages only append.
                if (pageIndex == 1) {
                    datas.clear();
                }
                try {
                    JSONObject ob = new JSONObject(response);
                    // Only code 100 takes the success path, with the records under data.records;
                    // any other code shows the server's message as a toast.
                    if (ob.getInt("code") == 100) {
                        JSONObject data = ob.getJSONObject("data");
                        JSONArray arr = data.getJSONArray("records");
                        datas.addAll(ParseProtocol.parseUserList(arr));
                    } else {
                        MyUtils.showToast(mActivity, ob.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block so the list redraws even when parsing threw.
                myInviterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                // Example: load-more from page 2 to 3 fails, so pageIndex goes back to 2 and the
                // next load-more requests 3 again; page 1 is never lowered.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络");
            }
        }, true);
    }
    @Override
    public void initData() {
        pageIndex = 1;
        getList();
    }
}
