/*
 * Shows the user's past feedback in a paged list with pull-to-refresh and load-more, and opens
 * FeedbackActivity to add a new entry. getData posts the inherited pageIndex to the FeedbackList
 * endpoint; a page-1 response replaces the shared recordsChildren list while later pages append to
 * it, and the adapter is notified after each change. When FeedbackActivity returns RESULT_OK the
 * refresh layout is triggered, which resets to page 1 and reloads.
 */
package cn.selbelor.hongtaiyang.activity.setting;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.FeedbackListAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.FeedBackItemBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedbackListActivity extends BaseActivity {

    private TwinklingRefreshLayout refresh;
    private RecyclerView feedbackList;
    private TextView feedbackButton;
    private FeedbackListAdapter feedbackListAdapter;
    /**
     * Backing list shared with feedbackListAdapter; it is only cleared and appended in place, so
     * the adapter keeps seeing the same object.
     */
    private ArrayList<FeedBackItemBean.DataChild.RecordsChild> recordsChildren = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_feedback_list);
        setTitlePadding();
        setTitleText("意见反馈");
    }

    @Override
    public void initData() {
        // Uses feedbackList, which is assigned in initView called from initViews, so initViews
        // must run before this.
        recordsChildren.clear();
        feedbackListAdapter = new FeedbackListAdapter(recordsChildren);
        feedbackList.setLayoutManager(new LinearLayoutManager(this));
        feedbackList.setAdapter(feedbackListAdapter);
        getData();
    }

    private void getData() {
        Request<String> request = NoHttp.createStringRequest(Api.FeedbackList, RequestMethod.POST);
        request.add("page", pageIndex);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("code") == 100) {
                        // A first-page response clears the old rows before appending, so a refresh
                        // does not show duplicates.
                        if (pageIndex == 1) {
                            recordsChildren.clear();
                            feedbackListAdapter.notifyDataSetChanged();
                        }
                        FeedBackItemBean bean = new Gson().fromJson(response, FeedBackItemBean.class);
                        FeedBackItemBean.DataChild data = bean.getData();
                        if (data != null) {
                            List<FeedBackItemBean.DataChild.RecordsChild> recordsChildList = data.getRecords();
                            // Appends after the existing rows, e.g. page 2 rows follow page 1.
                            recordsChildren.addAll(recordsChildList);
                            feedbackListAdapter.notifyDataSetChanged();
                        } else {
                            MyUtils.showToast(FeedbackListActivity.this, "数据异常\n请重试");
                        }


                    } else {
                        MyUtils.showToast(FeedbackListActivity.this, jsonObject.optString("message"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response response) {
                // Rolls back a failed load-more so the next one asks for the same page again: a
                // failure at page 3 returns pageIndex to 2, and the next load-more increments it
                // back to 3.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                MyUtils.log("失败 返回的:" + response.responseCode() + "\n数据：：" + response.getException().toString());
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");

            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // RESULT_OK comes from FeedbackActivity after a successful submit; starting the
            // refresh runs onRefresh, which reloads from page 1.
            refresh.startRefresh();
        }

    }

    @Override
    public void initViews() {
        initView();
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Both actions wait 1000 ms on the application handler before fetching; the
                // layout's indicator is finished right after getData returns, not when the
                // response arrives.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getData();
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
                        getData();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000L);
            }
        }, true);
    }

    private void initView() {
        refresh = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        feedbackList = (RecyclerView) findViewById(R.id.feedback_list);
        feedbackButton = (TextView) findViewById(R.id.feedback_button);
        feedbackButton.setOnClickListener(v->{
            Intent intent = new Intent(mActivity, FeedbackActivity.class);
            // Request code 100 is not checked in onActivityResult; any RESULT_OK return triggers a
            // refresh.
            startActivityForResult(intent, 100);
        });
    }
}
