/*
 * Shows system messages in a paged pull-to-refresh list. Refresh resets pageIndex to 1 and
 * load-more advances it, each after a one-second delay, and getDataList sends that page number
 * with the request. For page 1 the callback clears the shared msgList; for other pages it appends
 * the parsed records. It then notifies the adapter, which holds the same list instance. If a later
 * page fails to load, pageIndex steps back so that page is asked for again.
 */
package cn.selbelor.hongtaiyang.fragment.msg;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.SystemMsgAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.MsgBean;
import cn.selbelor.hongtaiyang.framework.BaseFragment;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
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

public class SystemMsgFragment extends BaseFragment {

    private SystemMsgAdapter systemMsgAdapter;
    /**
     * Given to the adapter in initViews and afterwards only cleared or appended to, never
     * replaced, so notifyDataSetChanged is enough to show changes.
     */
    private List<MsgBean> msgList = new ArrayList<>();

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_recycler,null);
    }


    @Override
    public void initViews(View view) {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // After one second the list goes back to page 1; finishRefreshing runs right after
                // the request is handed off, not when the response arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex=1;
                        getDataList();
                        refreshLayout.finishRefreshing();
                    }
                },1000);

            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page number is advanced before the request is built. onFailed may
                        // undo this step.
                        pageIndex++;
                        getDataList();
                        refreshLayout.finishLoadmore();
                    }
                },1000);
            }
        },true);


        RecyclerView recyclerView = view.findViewById(R.id.rl_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        systemMsgAdapter = new SystemMsgAdapter(msgList);

        recyclerView.setAdapter(systemMsgAdapter);

        systemMsgAdapter.setEmptyView(getEmptyView(R.mipmap.empty_msg,"您暂时无消息~"));

    }

    @Override
    public void initData() {
        pageIndex=1;
        getDataList();
    }

    private void getDataList(){
        Request<String> request = NoHttp.createStringRequest(Api.myNews, RequestMethod.POST);
        // The page number is read when the request is built, and the callback below uses that
        // same value when the response arrives.
        final int page = pageIndex;
        request.add("page",page);
        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Clearing happens before parsing, so a page-1 response with a non-100 code or bad
                // JSON still leaves the list empty.
                if(page == 1){
                    msgList.clear();
                }

                try {
                    JSONObject object = new JSONObject(response);

                    if(object.getInt("code") == 100){
                        JSONObject data = object.getJSONObject("data");
                        JSONArray records = data.getJSONArray("records");
                        for (int i = 0; i <records.length() ; i++) {
                            JSONObject jsonObject = records.getJSONObject(i);

                            MsgBean msgBean = new MsgBean();

                            msgBean.newsId = jsonObject.optString("newsId");

                            // The record's subTitle value goes into title, and its subContent
                            // value goes into subTitle.
                            msgBean.title = jsonObject.optString("subTitle");

                            msgBean.subTitle = jsonObject.optString("subContent");

                            msgBean.times = jsonObject.optString("times");

                            // Only the exact string "1" counts as read. A missing key gives an
                            // empty string and so counts as unread.
                            msgBean.isRead = jsonObject.optString("isRead").equals("1");

                            msgList.add(msgBean);
                        }
                    }else {
                        MyUtils.showToast(context,object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every success callback, so a cleared page 1 shows the empty view even
                // when parsing failed.
                systemMsgAdapter.notifyDataSetChanged();

            }


            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:"+response.responseCode()+"\n"+"数据：："+response.getException().toString());
                MyUtils.showToast(context,"网络访问失败，请检查网络/NETWORK ERROR. ");
                // If page 3 fails while pageIndex is still 3, pageIndex becomes 2, so the next
                // load-more asks for page 3 again. If a refresh has already reset pageIndex to 1,
                // the check fails and 1 is kept; page 1 itself is never lowered.
                if(page > 1 && pageIndex == page){
                    pageIndex = page - 1;
                }
            }
        },true);
    }
}
