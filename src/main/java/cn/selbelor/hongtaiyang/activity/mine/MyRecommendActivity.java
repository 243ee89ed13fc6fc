/*
 * Shows the current user's own reviews from Api.myComment in a paged RecyclerView, and reloads
 * them when a reply is posted. Paging runs through the inherited pageIndex: initData and
 * pull-to-refresh set it to 1, load-more raises it, and getList replaces the list on page 1 and
 * appends to it otherwise. The activity registers with the default EventBus on creation and
 * unregisters in onDestroy. While it is registered, a MessageEvent of type 11, which ReplyActivity
 * posts after a successful reply, triggers a page-1 reload.
 */
package cn.selbelor.hongtaiyang.activity.mine;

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

/**
 * 我的评价
 */
public class MyRecommendActivity extends BaseActivity {

    private List<RecommendBean> datas = new ArrayList<>();

    private TechnicianRecommendAdapter technicianRecommendAdapter;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("我的评价");
        // Paired with the unregister in onDestroy, so events reach this screen only while it
        // exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, which is where the reload starts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReply(MessageEvent event) {
        // Other event types are ignored; 11 is the type ReplyActivity posts after a reply
        // succeeds.
        if (event.type == 11) {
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
                        pageIndex = 1;
                        getList();
                        // Closed as soon as the request is queued, not when its response comes
                        // back.
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onFailed lowers this again, so the next load-more retries a page that
                        // failed.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        RecyclerView recyclerView = findViewById(R.id.rl_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        technicianRecommendAdapter = new TechnicianRecommendAdapter(datas);
        recyclerView.setAdapter(technicianRecommendAdapter);
        technicianRecommendAdapter.setEmptyView(getEmptyView(R.mipmap.empty_recommend, "您还没有发表任何评价哦~"));
        technicianRecommendAdapter.isMine = true;
    }

    private void getList (){
        Request<String>request = NoHttp.createStringRequest(Api.myComment, RequestMethod.POST);
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The list is cleared even if the reply then fails to parse, so a page-1 error
                // leaves it empty.
                if (pageIndex == 1) {
                    datas.clear();
                }
                try {
                    JSONObject ob = new JSONObject(response);
                    if (ob.getInt("code") == 100) {
                        // Here the reviews are the data array itself, not a nested records list; a
                        // code other than 100 is ignored without a toast.
                        JSONArray data = ob.getJSONArray("data");
                        datas.addAll(ParseProtocol.parseRecommendList(data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                technicianRecommendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                // Example: a failed request for page 4 sets pageIndex back to 3; page 1 stays at
                // 1.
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
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy, and ends delivery of MessageEvent to this instance.
        EventBus.getDefault().unregister(this);
    }
}
