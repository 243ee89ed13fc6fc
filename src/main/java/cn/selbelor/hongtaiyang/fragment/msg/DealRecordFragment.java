/*
 * Shows the user's transaction records in a pull-to-refresh list with a header strip. initData and
 * both refresh gestures call getDataList. When the response code is 100, it replaces msgList with
 * the parsed records. It then builds each record's label and value rows in infoList and hands the
 * whole list to the adapter. keyArr fixes the order of those rows, and the record's type decides
 * some labels and whether the last row appears; any other code shows the server's message as a
 * toast.
 */
package cn.selbelor.hongtaiyang.fragment.msg;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.DealRecordAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.InfoBean;
import cn.selbelor.hongtaiyang.domain.MsgBean;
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

public class DealRecordFragment extends BaseFragment {

    private DealRecordAdapter adapter;
    private List<MsgBean> msgList = new ArrayList<>();


    /**
     * Default row labels, indexed 0 to 5 in the order rows are added: amount, receipt method,
     * service details, order number, time and remark. Indexes 1 and 3 take other labels for some
     * types, and index 5 is left out for type "0".
     */
    private String[] keyArr = new String[]{"流水金额","收款方式","服务详情","订单编号","交易时间","备注"};

    @Override
    public View onCreateThisFragment(LayoutInflater inflater, ViewGroup container) {
        return View.inflate(context, R.layout.fragment_recycler,null);
    }


    @Override
    public void initViews(View view) {
        setRefresh(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                // Waits one second on the shared application handler before going back to page 1.
                // finishRefreshing runs as soon as getDataList returns, not from the response
                // callback, so the spinner does not wait for the data.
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
                // Same one-second delay as refresh, and finishLoadmore likewise runs as soon as
                // the request has been handed to CallServer.
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageIndex++;
                        getDataList();
                        refreshLayout.finishLoadmore();
                    }
                },1000);
            }
        },false);


        RecyclerView recyclerView = view.findViewById(R.id.rl_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter starts with the initial empty list. Later results reach it through setList,
        // because getDataList points msgList at a new list.
        adapter = new DealRecordAdapter(msgList);

        View headView = View.inflate(context,R.layout.view10_f5f5f5,null);

        // The inflated strip sits above every record row.
        adapter.addHeaderView(headView);

        recyclerView.setAdapter(adapter);

        // The adapter shows this image and text when it has no records.
        adapter.setEmptyView(getEmptyView(R.mipmap.empty_msg,"您暂时无消息~"));

    }

    @Override
    public void initData() {
        pageIndex=1;
        getDataList();
    }

    private void getDataList(){
        Request<String> request = NoHttp.createStringRequest(Api.tranRecord, RequestMethod.POST);

        CallServer.getRequestInstance().add(context, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                try {
                    JSONObject object = new JSONObject(response);

                    if(object.getInt("code") == 100){
                        JSONObject data = object.getJSONObject("data");
                        JSONArray records = data.getJSONArray("records");
                        // msgList now refers to the list returned by the parser. If parsing throws
                        // or the code is not 100, the previous list is kept and goes through the
                        // loop below again.
                        msgList = ParseProtocol.parseMessageList(records);
                    }else {
                        MyUtils.showToast(context,object.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // infoList is replaced with a fresh list for every record, so running this loop
                // again over the same records does not duplicate rows.
                for (int i = 0; i <msgList.size() ; i++) {
                    MsgBean msgBean = msgList.get(i);

                    msgBean.infoList = new ArrayList<>();

                    // Each index adds at most one row. A type "0" record with an empty
                    // serverDetail gets four rows: amount, payment method, order number and time.
                    // A type "1" record with a detail gets all six, with the default labels.
                    for (int j = 0; j <keyArr.length ; j++) {

                        if(j == 0){
                            // The amount is prefixed with a yuan sign, so an amount of 25 shows as
                            // ¥25.
                            msgBean.infoList.add(new InfoBean(keyArr[j],"¥"+msgBean.amount));
                        }

                        if(j == 1){
                            // Type "0" uses a payment-method label instead of the receipt label;
                            // the value is amountFlag either way.
                            if(msgBean.type.equals("0")){
                                msgBean.infoList.add(new InfoBean("支付方式",msgBean.amountFlag));
                            }else {
                                msgBean.infoList.add(new InfoBean(keyArr[j],msgBean.amountFlag));
                            }

                        }

                        if(j == 2){
                            // The service-details row is left out when serverDetail is null or
                            // empty.
                            if(!TextUtils.isEmpty(msgBean.serverDetail)) {
                                msgBean.infoList.add(new InfoBean("服务详情", msgBean.serverDetail));
                            }
                        }

                        if(j == 3){
                            // Type "2" labels the orderNo value as a transaction number rather
                            // than an order number.
                            if(msgBean.type.equals("2")){
                                msgBean.infoList.add(new InfoBean("交易编号",msgBean.orderNo));
                            }else {
                                msgBean.infoList.add(new InfoBean(keyArr[j],msgBean.orderNo));
                            }
                        }

                        if(j == 4){
                            msgBean.infoList.add(new InfoBean(keyArr[j],msgBean.time));
                        }

                        // The remark row appears for every type except "0".
                        if(j == 5 && !msgBean.type.equals("0")){
                            msgBean.infoList.add(new InfoBean(keyArr[j],msgBean.remark));
                        }
                    }

                }

                // Runs after every success callback, including a non-100 code or a parse error, in
                // which case the existing list is pushed again.
                adapter.setList(msgList);


            }


            @Override
            public void onFailed(int what, Response response) {
                // A failed request only shows a toast; msgList and the adapter stay as they were.
                MyUtils.showToast(context,"网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }
}
