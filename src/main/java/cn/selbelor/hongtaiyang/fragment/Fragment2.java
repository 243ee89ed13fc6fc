/*
 * Shows a paged list of activity posts from the collectShow endpoint in a RecyclerView, with
 * pull-to-refresh and load-more. Refresh goes through initData, which resets pageIndex to 1.
 * Load-more increments pageIndex first and then fetches. The response callback clears the list
 * only for page 1 and appends parsed records otherwise. On a server error or network failure it
 * steps pageIndex back, so the next load-more asks for the same page again. The datas list is
 * owned here, handed to ActiveListAdapter and pushed back to it after every successful response.
 */
package cn.selbelor.hongtaiyang.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.mine.MyAttentionActivity;
import cn.selbelor.hongtaiyang.activity.mine.MyCollectionActivity;
import cn.selbelor.hongtaiyang.adapter.ActiveListAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.ActiveBean;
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

public class Fragment2 extends BaseFragment implements View.OnClickListener{
    private List<ActiveBean> datas = new ArrayList<>();
    private ActiveListAdapter activeListAdapter;//动态列表

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        View view = View.inflate(context, R.layout.fragment_2, null);
        return view;
    }

    @Override
    public void initViews(View view) {
        setTitlePadding();
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both refresh paths wait 1000 ms on the application handler before fetching. The
                // spinner is finished right after the request is queued, not when the response
                // arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);

            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Incremented before the request so getDataList sends the new page number;
                        // the callbacks undo it on failure.
                        pageIndex++;
                        getDataList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        RecyclerView rl_list = (RecyclerView) view.findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built on the same datas list that the response callback clears and fills.
        activeListAdapter = new ActiveListAdapter(datas);
        rl_list.setAdapter(activeListAdapter);

        view.findViewById(R.id.tv_my_attention).setOnClickListener(this);
        view.findViewById(R.id.tv_my_collection).setOnClickListener(this);

        // Message shown when the list is empty, for example after a page-1 response with no
        // records.
        activeListAdapter.setEmptyView(getEmptyView(R.mipmap.empty_active, "您关注的技师暂未发布动态"));
    }

    /**
     * Sends the user's longitude, latitude and the current pageIndex. Results arrive
     * asynchronously in the listener below, which reads pageIndex again at that time.
     */
    private void getDataList() {
        Request<String> request = NoHttp.createStringRequest(Api.collectShow, RequestMethod.POST);
        request.add("lon", MyApplication.longitude);
        request.add("lat", MyApplication.latitude);
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Clearing happens only once a response has arrived, so a failed refresh keeps the
                // old items on screen.
                if (pageIndex == 1)
                    datas.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Code 100 is the success value; any other code carries a message that is
                    // shown as a toast.
                    if (code == 100) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONArray records = data.getJSONArray("records");
                        datas.addAll(ParseProtocol.parseActiveList(records));
                    } else {
                        // Rolls back the page advanced by load-more. For example, a failed page 3
                        // returns pageIndex to 2, so the next load-more requests 3 again. Page 1
                        // is never lowered.
                        if (pageIndex > 1)
                            pageIndex--;
                        MyUtils.showToast(context, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing threw, so on page 1 a malformed response leaves the list
                // cleared and empty.
                activeListAdapter.setList(datas);
            }

            @Override
            public void onFailed(int what, Response response) {
                // Same rollback as a server error; a failed refresh stays on page 1.
                if (pageIndex > 1)
                    pageIndex--;
                MyUtils.showToast(context, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }

    @Override
    public void initData() {
        pageIndex = 1;
        getDataList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_my_attention:
                startActivity(new Intent(context, MyAttentionActivity.class));
                break;
            case R.id.tv_my_collection:
                startActivity(new Intent(context, MyCollectionActivity.class));
                break;
        }
    }
}
