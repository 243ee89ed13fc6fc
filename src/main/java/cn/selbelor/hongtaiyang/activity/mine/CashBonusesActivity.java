/*
 * Shows the user's reward transaction records in pages, with a header showing the current
 * userAmount. Pull-to-refresh and load-more each wait one second on MyApplication.handler, then
 * reset or advance the inherited pageIndex and call both getList and getUserInfo. getList posts
 * that page to Api.userTransactionRecord and adds the parsed records to recordList, which the
 * adapter displays. getUserInfo saves userAmount in shared preferences and writes it into the
 * header text.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.CashBonusesAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.RecordBean;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.SpUtils;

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

public class CashBonusesActivity extends BaseActivity {

    private CashBonusesAdapter cashBonusesAdapter;
    private TextView tv_my_commission;
    /**
     * Owned here and handed to the adapter, so changes appear only after notifyDataSetChanged.
     */
    private List<RecordBean> recordList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_normal_recycler);
        setTitlePadding();
        setTitleText("奖励金");
    }

    @Override
    public void initViews() {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex = 1;
                        getList();
                        getUserInfo();
                        // Refreshing is marked finished as soon as the requests are queued, not
                        // when their responses arrive.
                        refreshLayout.finishRefreshing();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page advances before the request. A failed load steps it back.
                        pageIndex++;
                        getList();
                        getUserInfo();
                        // As with refresh, load-more is marked finished before the page's response
                        // arrives.
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, true);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rl_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.setAdapter(cashBonusesAdapter = new CashBonusesAdapter(recordList));

        // The header comes from its own layout and is added to the adapter. tv_my_commission must
        // be looked up inside that header, not in the activity content.
        View headerView = View.inflate(mActivity, R.layout.activity_cash_bonuses, null);
        cashBonusesAdapter.addHeaderView(headerView);
        tv_my_commission = headerView.findViewById(R.id.tv_my_commission);
    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.userTransactionRecord, RequestMethod.POST);
        request.add("page", pageIndex);
        // page records the page this request asked for, so onFailed can tell whether pageIndex has
        // moved since the request was sent.
        final int page = pageIndex;
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                // Clearing checks pageIndex when the response arrives, so a page 1 reply empties
                // the list before its records are added.
                if (pageIndex == 1) {
                    recordList.clear();
                }
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 100) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("records");
                        recordList.addAll(ParseProtocol.parsePurseRecord(jsonArray));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The adapter is notified even after a non-100 or unparsable reply, so on page 1
                // the list then shows empty.
                cashBonusesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int what, Response<String> response) {

                // Example: a load-more of page 3 fails while pageIndex is still 3, so pageIndex
                // drops to 2 and the next load-more asks for page 3 again. A failed page 1, or a
                // failure overtaken by a refresh, leaves pageIndex unchanged.
                if (page > 1 && pageIndex == page) {
                    pageIndex--;
                }
            }
        }, true);
    }

    @Override
    public void initData() {
        // The amount and the first page are requested separately, and their responses may arrive
        // in either order.
        getUserInfo();
        pageIndex = 1;
        getList();
    }

    private void getUserInfo() {
        Request<String> request = NoHttp.createStringRequest(Api.userInfo, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("code") == 100) {
                        JSONObject object = jsonObject.getJSONObject("data");
                        // The amount is saved to the default preferences under "userAmount", then
                        // read back through SpUtils under that key for display.
                        SpUtils.getDefaultSharedPreferences(mActivity).edit()
                                .putString("userAmount", object.optString("userAmount")).apply();
                        tv_my_commission.setText(SpUtils.getString(mActivity, "userAmount", ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Failures are ignored, and the header keeps its previous text.
            @Override
            public void onFailed(int what, Response<String> response) {

            }
        }, false);
    }
}
