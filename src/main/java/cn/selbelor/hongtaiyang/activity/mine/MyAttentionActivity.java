/*
 * Shows the user's followed entries in a paged list that can be filtered by a name or phone
 * keyword. getList posts location, page number and the current trimmed search text. On page 1 it
 * clears the list before appending the parsed records, so refresh, load-more and search all share
 * one accumulating list. A search starts from the Enter key, debounced to once per second, or from
 * the right-hand text view, and both refuse an empty keyword. Type-5 MessageEvents reload page 1
 * while the activity is registered with EventBus, from creation until onDestroy.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.adapter.MyAttentionAdapter;
import cn.selbelor.hongtaiyang.application.MyApplication;
import cn.selbelor.hongtaiyang.domain.GoodsItem;
import cn.selbelor.hongtaiyang.domain.MessageEvent;
import cn.selbelor.hongtaiyang.framework.BaseActivity;
import cn.selbelor.hongtaiyang.net.Api;
import cn.selbelor.hongtaiyang.nohttp.CallServer;
import cn.selbelor.hongtaiyang.nohttp.HttpListener;
import cn.selbelor.hongtaiyang.protocol.ParseProtocol;
import cn.selbelor.hongtaiyang.utils.AtyUtils;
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
 * 我的关注
 */
public class MyAttentionActivity extends BaseActivity implements TextWatcher{

    private MyAttentionAdapter attentionAdapter;
    /**
     * Accumulates records across pages; the same list instance is given to the adapter and is
     * cleared only when a page-1 reply arrives.
     */
    private List<GoodsItem> datas = new ArrayList<>();

    private EditText et_search_content;

    public TextView tv_righttext;
    /**
     * Time of the last Enter press that was acted on, used for the one-second debounce.
     */
    private long cacheTime;

    @Override
    public void onCreateThisActivity() {
        setContentView(R.layout.activity_my_attention);
        setTitlePadding();

        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttention(MessageEvent mes){
        // Any type-5 MessageEvent restarts from page 1 with whatever keyword is in the search box.
        if (mes.type == 5){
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
                        // Refresh keeps the typed keyword, since getList reads the search box on
                        // every call.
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
                        // pageIndex advances before the response arrives. If the request fails, it
                        // is stepped back in onFailed so the next load-more asks for that page again.
                        pageIndex++;
                        getList();
                        refreshLayout.finishLoadmore();
                    }
                }, 1000);
            }
        },true);

        tv_righttext = (TextView) findViewById(R.id.tv_righttext);
        et_search_content = (EditText) findViewById(R.id.et_search_content);
        et_search_content.setHint("请输入姓名/手机号");
        et_search_content.addTextChangedListener(this);
        et_search_content.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search_content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public synchronized boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter may be delivered for both key-down and key-up. Presses within 1000 ms
                    // of the last accepted one are ignored, and because cacheTime is set before
                    // the empty check, an empty-keyword press also starts that window.
                    if (System.currentTimeMillis() - cacheTime < 1000) {
                        return false;
                    }
                    cacheTime = System.currentTimeMillis();

                    if(TextUtils.isEmpty(et_search_content.getText().toString().trim())){
                        MyUtils.showToast(mActivity, "请输入搜索关键字");
                        return false;
                    }
                    //搜索前先关闭软键盘
                    AtyUtils.closeSoftInput(mActivity);
                    // A new keyword always starts from page 1, so the old results are cleared when
                    // the reply comes.
                    pageIndex = 1;
                    getList();
                    return false;
                }
                return false;
            }
        });

        tv_righttext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the Enter key, this button has no debounce, but it applies the same
                // empty-keyword check.
                if(TextUtils.isEmpty(et_search_content.getText().toString().trim())){
                    MyUtils.showToast(mActivity, "请输入搜索关键字");
                    return;
                }
                //搜索前先关闭软键盘
                AtyUtils.closeSoftInput(mActivity);
                pageIndex = 1;
                getList();
            }
        });

        RecyclerView rl_list = findViewById(R.id.rl_list);
        rl_list.setLayoutManager(new LinearLayoutManager(mActivity));
        rl_list.setAdapter(attentionAdapter = new MyAttentionAdapter(datas));
        attentionAdapter.setEmptyView(getEmptyView(R.mipmap.empty_attention, "还没有关注，快去关注一波吧~"));

    }

    @Override
    public void initData() {
        pageIndex = 1;
        getList();
    }

    private void getList() {
        Request<String> request = NoHttp.createStringRequest(Api.myCollect, RequestMethod.POST);
        // Location comes from the application-wide values as they stand when the request is built.
        request.add("lon",MyApplication.longitude);
        request.add("lat",MyApplication.latitude);
        request.add("page",pageIndex);
        // Read from the box at request time rather than stored, so refresh and load-more use
        // whatever text is there at that moment, even text that was never submitted.
        request.add("search",et_search_content.getText().toString().trim());
        CallServer.getRequestInstance().add(mActivity, request, new HttpListener() {
            @Override
            public void onSucceed(int what, String response) {
                // Checks pageIndex when the reply arrives, not when the request was made; a page-1
                // reply clears the list before appending.
                if (pageIndex == 1){
                    datas.clear();
                }
                try {
                    JSONObject jb = new JSONObject(response);
                    if(jb.getInt("code") == 100){
                        // Records sit under data.records. A missing key throws into the catch,
                        // leaving the list as it was, or already cleared if this is page 1.
                        JSONArray jsonArray = jb.getJSONObject("data").getJSONArray("records");
                        datas.addAll(ParseProtocol.parseAttentionList(jsonArray));
                    }else{
                        MyUtils.showToast(mActivity,jb.optString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Called after every successful HTTP reply, including error codes and parse
                // failures, so a failed page-1 reply leaves an empty list and shows the empty
                // view.
                attentionAdapter.setList(datas);

            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // On page 1 there is nothing to step back to, so the index stays at 1 and the list
                // is left unchanged.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                MyUtils.showToast(mActivity, "网络访问失败，请检查网络/NETWORK ERROR. ");
            }
        },true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
