/*
 * Lists the user's saved service addresses and, when opened with the boolean extra "need" set,
 * lets the user pick one and hands it back to the caller. getList posts to the address endpoint
 * and replaces the whole list on a code-100 reply. Refresh, load-more, the initial load and type-6
 * MessageEvents all go through it. The activity registers with EventBus in onCreateThisActivity
 * and unregisters in onDestroy, so events arrive only in between. The add button opens
 * AddNewAddressActivity.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.MyAddressAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.AddressBean;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.MyUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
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
 * 我的地址
 */
public class MyAddressListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bound to the RecyclerView in initViews; getList pushes each new list into it with setList.
     */
    private MyAddressAdapter myAddressAdapter;

    /**
     * Holds the last parsed list; each successful reply replaces it rather than appending to it.
     */
    private List<AddressBean> addressList = new ArrayList<>();

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_my_address);
        setTitlePadding();
        setTitleText("服务地址");

        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeAddress(MessageEvent mes){
        // Only type 6 triggers a reload; other MessageEvent types reaching this subscriber are
        // ignored.
        if (mes.type == 6){
            pageIndex = 1;
            getList();
        }
    }

    @Override
    public void initViews() {

        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // The reload runs 1000 ms after the pull, and finishRefreshing follows the getList
                // call directly rather than waiting inside the HTTP listener.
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
                        // getList sends no page parameter, so a load-more reloads the full list
                        // and replaces what is shown instead of appending to it.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        }, false);

        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        rl_list.setAdapter(myAddressAdapter = new MyAddressAdapter(addressList));
        myAddressAdapter.setEmptyView(getEmptyView(R.mipmap.empty_address, "暂无地址，赶快来添加吧~"));
        findViewById(R.id.tv_operation).setOnClickListener(this);

        // Picker mode: without this extra the rows get no click handler and the list is view-only.
        if (getIntent().getBooleanExtra("need", false)){
            myAddressAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                    AddressBean addressBean = myAddressAdapter.getItem(position);
                    Intent i = new Intent();
                    i.putExtra("name",addressBean.userName);
                    i.putExtra("mobile",addressBean.mobile);
                    // The returned address is locateAddress followed directly by addressInfo, with
                    // no separator.
                    i.putExtra("address",addressBean.locateAddress+addressBean.addressInfo);
                    i.putExtra("address_id",addressBean.addressId);
                    i.putExtra("lat",addressBean.lat);
                    i.putExtra("lon",addressBean.lon);
                    // Sets result code 15 with these extras before closing, so the launching
                    // activity receives them.
                    setResult(15,i);
                    finish();
                }
            });
        }

    }

    @Override
    public void initData() {
        pageIndex = 1;
        getList();
    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.myAddress, RequestMethod.POST);
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject jb = new JSONObject(response);
                    if(jb.getInt("code") == 100){
                        JSONArray jsonArray = jb.getJSONArray("data");
                        // On code 100 the parsed array becomes the new list; any other code shows
                        // the server message and keeps the previous list.
                        addressList = ParseProtocol.parseAddressList(jsonArray);
                    }else{
                        MyUtils.showToast(mActivity,jb.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even after a non-100 code or a parse exception, so the adapter then shows
                // whichever list addressList still holds.
                myAddressAdapter.setList(addressList);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // A network failure only shows a toast; the current list stays on screen.
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_operation:
                startActivity(new Intent(mActivity, AddNewAddressActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
