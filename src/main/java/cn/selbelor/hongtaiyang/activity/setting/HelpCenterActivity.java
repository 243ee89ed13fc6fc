/*
 * Shows the common-questions list and holds a customer-service chat entry point. getList posts
 * flag 0 to the help problem endpoint and, on each success, replaces the shared datas list with
 * the parsed problems before notifying the adapter; pull-to-refresh and load-more both re-run it
 * after a one-second delay. The contact action requires checkLogin to pass, fetches the service
 * account once through getKeFuId, caches its userId, puts its name and avatar into RongIM's user
 * cache, and opens a private conversation with it.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.HelpCenterAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.OrderItem;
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

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮助中心
 */

public class HelpCenterActivity extends BaseActivity implements View.OnClickListener {

    private HelpCenterAdapter helpCenterAdapter;
    /**
     * Backing list shared with helpCenterAdapter and changed in place by getList.
     */
    private List<OrderItem> datas = new ArrayList<>();
    /**
     * Service account id, unset until getKeFuId succeeds; once set, later taps open the chat
     * without another request.
     */
    private String userId;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("常见问题");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            // getList does not send pageIndex, so refresh and load-more both fetch
                            // the same list and replace what is shown.
                            pageIndex = 1;
                        getList();
                        refreshLayout.finishRefreshing();
                    }
                }, 1000L);
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000L);

            }
        }, true);

        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        helpCenterAdapter = new HelpCenterAdapter(datas);
        rl_list.setAdapter(helpCenterAdapter);

        TextView tv_righttext = findViewById(R.id.tv_righttext);
        // The button is wired as the contact-service action but starts hidden.
        tv_righttext.setVisibility(View.GONE);
        tv_righttext.setOnClickListener(this);
        tv_righttext.setTextColor(Color.parseColor("#f37600"));
        tv_righttext.setText("联系客服");

    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.helpProblemList, RequestMethod.POST);
        request.add("flag", 0);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // The list is emptied before parsing, so an error code or a parse failure leaves
                // it empty, and the notify below runs in every success case.
                datas.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        datas.addAll(ParseProtocol.parseProblem(jsonArray));

                    } else {
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                helpCenterAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }

    @Override
    public void initData() {
        getList();
    }

    @Override
    public void onClick(View v) {
        // Nothing happens unless checkLogin passes.
        if(!checkLogin()){
            return;
        }
        switch (v.getId()) {
            case R.id.tv_righttext:
                // The first tap fetches the service account, which also opens the chat; later taps
                // reuse the cached userId.
                if (TextUtils.isEmpty(userId)){
                    getKeFuId();
                }else {
                    RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, userId, "客服");
                }
                break;
        }
    }




private void getKeFuId(){
        Request<String> request = NoHttp.createStringRequest(Api.sales, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject jsonElement = jsonObject.getJSONObject("data");
                        // userId is cached before the chat opens, so a later tap takes the direct
                        // branch in onClick.
                        userId = jsonElement.optString("userId");
                        String aosUser=jsonElement.optString("nickName");
                        String avator=jsonElement.optString("avatar");
                        // Puts the service account's nickname and avatar into RongIM's user cache
                        // before the conversation opens.
                        UserInfo userInfo=new UserInfo(userId,aosUser, Uri.parse(avator));
                        RongIM.getInstance().refreshUserInfoCache(userInfo);
                        RongIM.getInstance().startConversation(mActivity, Conversation.ConversationType.PRIVATE, userId, "客服");
                    } else {
                        // On any code other than 100 userId stays unset, so the next tap requests
                        // again.
                        MyUtils.showToast(mActivity, jsonObject.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        }, true);
    }
}
